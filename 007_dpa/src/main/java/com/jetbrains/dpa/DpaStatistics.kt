package com.jetbrains.dpa

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.DpaCancelReason
import com.jetbrains.rider.model.DpaCancelledInfo
import com.jetbrains.rider.model.RunType
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

/**
 * Reports DPA usage to the backend's statistics object; nothing is sent while none is set.
 */
@Service(Service.Level.PROJECT)
class DpaStatistics(private val project: Project) {
    companion object {
        fun getInstance(project: Project): DpaStatistics = project.service()
    }

    fun dpaCancelled(runType: RunType, reason: DpaCancelReason) {
        project.solution.dpaModel.statistics.valueOrNull?.dpaCancelled?.fire(DpaCancelledInfo(runType, reason))
    }
}
