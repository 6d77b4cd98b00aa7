package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.analysis.AnalysisScope
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope

object RiderCleanupUsageCollector : CounterUsagesCollector() {
    private val GROUP = EventLogGroup("rider.code.cleanup", 1)
    private val INVOCATION = EventFields.Enum("invocation", CleanupInvocationType::class.java)
    private val FILES = EventFields.Int("files")
    private val ACTION = EventFields.String("action")

    private val INVOKED = GROUP.registerEvent("invoked", INVOCATION, EventFields.Boolean("default_profile"))
    private val BACKEND = GROUP.registerEvent("backend.invoked", FILES)
    private val FRONTEND = GROUP.registerEvent("frontend.invoked", ACTION, FILES)

    override fun getGroup(): EventLogGroup = GROUP

    fun registerInvocation(project: Project, scope: AnalysisScope, destination: SearchScope, profile: RdInspectionProfile, type: CleanupInvocationType) =
        INVOKED.log(project, type, profile.profileId.isEmpty())

    fun registerBackendInvocation(project: Project, files: Int) = BACKEND.log(project, files)

    fun registerFrontendInvocation(project: Project, action: CleanupAction, files: Int) = FRONTEND.log(project, action.id, files)
}
