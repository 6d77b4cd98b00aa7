package com.jetbrains.dpa.monitoring.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.dpa.StackTracePresenter
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rider.model.StacktraceRequest
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import java.util.concurrent.CancellationException

@Service(Service.Level.PROJECT)
class StackTraceService(private val project: Project) {
    companion object {
        private val logger = Logger.getInstance(StackTraceService::class.java)
        fun getInstance(project: Project): StackTraceService = project.service()
    }

    suspend fun collect(pid: Int) {
        val stacktrace = try {
            project.solution.monitoringToolModel.collectStackTrace.startSuspending(project.lifetime, pid)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.warn(e)
            null
        }
        if (stacktrace == null) {
            NotificationService.getInstance(project).notifyStackTraceError()
            return
        }
        StackTracePresenter.getInstance(project)
            .showStackTrace(StacktraceRequest(MonitoringToolBundle.message("stacktrace.tab.title", pid.toString()), stacktrace))
    }
}
