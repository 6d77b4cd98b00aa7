/*
 * Reflects whether monitoring's start mode is Disabled into isDisabled and lets the UI switch the
 * mode back on.
 */
package com.jetbrains.dpa.monitoring.model

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution

class EmptyModel(private val project: Project, lifetime: Lifetime) {
    val isDisabled: Property<Boolean> = Property(false)

    init {
        val solution = project.solution
        // The subscription lasts until the lifetime ends; a change to Disabled sets true, and any
        // other mode sets false.
        solution.monitoringToolModel.startMode.advise(lifetime) {
            isDisabled.set(it == MonitoringStartMode.Disabled)
        }
    }

    fun enable() {
        // This write reaches the subscription above, which then sets isDisabled to false.
        project.solution.monitoringToolModel.startMode.set(MonitoringStartMode.Always)
    }
}
