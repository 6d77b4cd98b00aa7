/*
 * Counts debugger tab selections in the "rider.debug.tabs" group. The tab field accepts only ids
 * from TAB_IDS, so debuggerTabSelected replaces any other id with "UnknownTab" before logging.
 */
package com.jetbrains.rider.debugger.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.warn

object RiderDebuggerTabsStatisticsCollector : CounterUsagesCollector() {

    override fun getGroup(): EventLogGroup {
        return GROUP
    }

    internal val GROUP = EventLogGroup("rider.debug.tabs", 3)

    /**
     * Any tab id not in this list is reported as "UnknownTab".
     */
    private val TAB_IDS = listOf("UnknownTab", "DebuggerView", "ConsoleContent", "DebuggerOutput", "ParallelStacks",
            "MemoryView", "ThreadsView", "ModulesView", "TasksView")

    private val TAB_NAME = EventFields.String("tab_id", TAB_IDS)

    private val TAB_SELECTED = GROUP.registerEvent(
            "selected", TAB_NAME
    )

    fun debuggerTabSelected(tabId: String) {
        // The match is exact and case-sensitive. For example, "memoryview" logs a warning and is
        // sent as "UnknownTab".
        val id = if (TAB_IDS.contains(tabId)) tabId else {
            getLogger<RiderDebuggerTabsStatisticsCollector>().warn { "Unknown Tab Id: $tabId" }
            "UnknownTab"
        }
        TAB_SELECTED.log(id)
    }
}
