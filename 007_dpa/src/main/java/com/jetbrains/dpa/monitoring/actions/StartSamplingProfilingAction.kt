/*
 * Sampling entry among the start-profiling actions, labelled from the bundle; its behaviour comes
 * from StartProfilingAction.
 */
package com.jetbrains.dpa.monitoring.actions

import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rider.model.PerformanceProfilingMode

class StartSamplingProfilingAction : StartProfilingAction(
        MonitoringToolBundle.message("action.MonitoringTool.StartProfiling.Sampling.text"),
        PerformanceProfilingMode.Sampling)
