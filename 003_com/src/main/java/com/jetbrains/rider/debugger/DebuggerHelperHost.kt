package com.jetbrains.rider.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.model.debuggerHelper.debuggerHelperModel
import com.jetbrains.rider.projectView.solution

@Service(Service.Level.PROJECT)
class DebuggerHelperHost(private val project: Project) {
    val model get() = project.solution.debuggerHelperModel

    fun createWorkerCommandLine(port: Int, attached: Boolean): GeneralCommandLine {
        val worker = RiderEnvironment.getBundledFile(DEBUGGER_WORKER_EXECUTABLE)
        return GeneralCommandLine(worker.absolutePath, "--frontend-port=$port").also {
            if (attached) it.addParameter("--attached")
        }
    }

    companion object {
        const val DEBUGGER_WORKER_EXECUTABLE = "JetBrains.Debugger.Worker.exe"
        fun getInstance(project: Project): DebuggerHelperHost = project.service()
    }
}
