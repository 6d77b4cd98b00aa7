/*
 * Timeline entry among the start-profiling actions, labelled from the bundle; its behaviour comes
 * from StartProfilingAction.
 */
package com.jetbrains.dpa.monitoring.actions

import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rider.model.PerformanceProfilingMode

class StartTimelineProfilingAction : StartProfilingAction(
        MonitoringToolBundle.message("action.MonitoringTool.StartProfiling.Timeline.text"),
        PerformanceProfilingMode.Timeline)
