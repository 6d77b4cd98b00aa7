package com.jetbrains.rider.projectView.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.isDirectorySolution

object SolutionLifecycleCollector : CounterUsagesCollector() {
    private val GROUP = EventLogGroup("rider.solution.lifecycle", 1)
    private val OPEN_SOLUTION = GROUP.registerEvent("solution.opened", EventFields.Boolean("is_directory"))

    override fun getGroup(): EventLogGroup = GROUP

    fun logOpenSolution(project: Project) {
        OPEN_SOLUTION.log(project, project.isDirectorySolution)
    }
}
