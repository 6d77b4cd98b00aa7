/*
 * Gives the UI the ETW collector host controls for a project. Its running flag is exposed as the
 * protocol model's own property, help and start are requested by firing signals on dpaModel, and
 * installation goes through EtwHostInstaller under UAC.
 */
package com.jetbrains.dpa.monitoring.model

import com.intellij.openapi.project.Project
import com.jetbrains.dpa.EtwHostInstaller
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

class CollectorHostModel(private val project: Project) {
    /**
     * Assigned directly, so reads and writes act on the solution model's property itself.
     */
    val collectorHostIsRunning: IProperty<Boolean> = project.solution.dpaModel.etwHostIsRunning

    fun showHelp() {
        val dpaModel = project.solution.dpaModel
        dpaModel.showEtwHelp.fire(Unit)
    }

    fun installEtwHost() {
        EtwHostInstaller.getInstance(project).installEtwUnderUAC()
    }

    fun runEtwHost() {
        val dpaModel = project.solution.dpaModel
        dpaModel.runEtwService.fire(Unit)
    }
}
