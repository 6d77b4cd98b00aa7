/*
 * Records hot reload usage in the "rider.hotreload" group: attempts to apply changes with their
 * result and usage kind, the popup being shown, and actions chosen in it. The public methods refer
 * to events declared further down. This works because every property initializer runs when the
 * object is initialised, before any outside call.
 */
package com.jetbrains.rider.debugger.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.editAndContinue.HotReloadApplyResultKind

object RiderHotReloadStatisticsCollector : CounterUsagesCollector() {

    /**
     * toStatisticsKind throws for NoChanges, so calling this method directly with that result
     * fails. withStatistics avoids this by returning NoChanges without calling it.
     */
    fun applyChangesAttempt(resultKind: HotReloadApplyResultKind, usageKind: HotReloadUsageKind, project: Project) =
        APPLY_CHANGES_ATTEMPT.log(project, resultKind.toStatisticsKind(), usageKind)

    fun popupIsShown(project: Project) = HOT_RELOAD_POPUP_IS_SHOWN.log(project)

    fun popupActionIsActivated(action: HotReloadPopupAction, project: Project) =
        HOT_RELOAD_POPUP_ACTION_IS_ACTIVATED.log(project, action)

    override fun getGroup(): EventLogGroup {
        return GROUP
    }

    private val GROUP = EventLogGroup("rider.hotreload", 2)

    private val RESULT_KIND = EventFields.Enum("result_kind", HotReloadResultKind::class.java)

    private val USAGE_KIND = EventFields.Enum("usage_type", HotReloadUsageKind::class.java)

    private val POPUP_ACTION = EventFields.Enum("action", HotReloadPopupAction::class.java)

    /**
     * The log call must pass the result kind first and the usage kind second.
     */
    private val APPLY_CHANGES_ATTEMPT =
        GROUP.registerEvent("apply.changes.attempted", RESULT_KIND, USAGE_KIND)

    /**
     * This event has no fields and counts only how many times the popup is shown.
     */
    private val HOT_RELOAD_POPUP_IS_SHOWN = GROUP.registerEvent("popup.is.shown")

    private val HOT_RELOAD_POPUP_ACTION_IS_ACTIVATED =
        GROUP.registerEvent("popup.action.is.activated", POPUP_ACTION)
}
