package com.jetbrains.dpa

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.model.CollectorMode
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

/**
 * Tells the backend how the collector is driven: on Windows by the ETW host, elsewhere from inside
 * the process. DpaExtension passes the mode on to the collector's command line.
 */
@Service(Service.Level.PROJECT)
class CollectorControllerModeService(private val project: Project) {
    companion object {
        fun getInstance(project: Project): CollectorControllerModeService = project.service()
    }

    fun setupMode() {
        project.solution.dpaModel.collectorMode.set(if (SystemInfo.isWindows) CollectorMode.Etw else CollectorMode.InProcess)
    }
}
