package com.jetbrains.dpa.monitoring.services

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.dpa.monitoring.MonitoringToolBundle

@Service(Service.Level.PROJECT)
class NotificationService(private val project: Project) {
    companion object {
        const val GROUP_ID = "Monitoring"
        fun getInstance(project: Project): NotificationService = project.service()
    }

    fun notifyProfilingError() = notifyError(MonitoringToolBundle.message("notification.profiling.error.text"))

    fun notifyStackTraceError() = notifyError(MonitoringToolBundle.message("notification.stacktrace.error.text"))

    private fun notifyError(text: String) {
        Notification(GROUP_ID, MonitoringToolBundle.message("notification.error.title"), text, NotificationType.ERROR).notify(project)
    }
}
