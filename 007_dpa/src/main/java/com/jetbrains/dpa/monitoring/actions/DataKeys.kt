/*
 * Declares the keys through which the monitoring tool window passes the current session's process
 * id, profiling session objects and feature-availability flags to toolbar actions. Actions read
 * them with getData, and the shown readers treat a missing flag as false.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key
import com.jetbrains.dpa.monitoring.ProcessInfo
import com.jetbrains.dpa.monitoring.sessions.MemoryProfilingSession
import com.jetbrains.dpa.monitoring.sessions.PerformanceProfilingSession
import com.jetbrains.rd.util.reactive.IProperty

/**
 * The process id is stored as Int and passed unchanged to StackTraceService.collect.
 */
val SESSION_PROCESS_ID: DataKey<Int> = DataKey.create("MonitoringTool.ToolWindow.SessionProcessId")

val SESSION_PERFORMANCE_PROFILING: DataKey<PerformanceProfilingSession> = DataKey.create("MonitoringTool.ToolWindow.PerformanceProfilingSession")

val SESSION_MEMORY_PROFILING: DataKey<MemoryProfilingSession> = DataKey.create("MonitoringTool.ToolWindow.MemoryProfilingSession")

val SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE: DataKey<Boolean> = DataKey.create("MonitoringTool.ToolWindow.IsStackTraceCollectingAvailable")

val SESSION_IS_MEMORY_PROFILING_AVAILABLE: DataKey<Boolean> = DataKey.create("MonitoringTool.ToolWindow.IsMemoryProfilingAvailable")

val SESSION_IS_SAMPLING_PROFILING_AVAILABLE: DataKey<Boolean> = DataKey.create("MonitoringTool.ToolWindow.IsSamplingProfilingAvailable")

val SESSION_IS_TIMELINE_PROFILING_AVAILABLE: DataKey<Boolean> = DataKey.create("MonitoringTool.ToolWindow.IsTimelineProfilingAvailable")

/**
 * This is a user-data Key rather than a DataKey. It holds a reactive property of the same type
 * that ProcessNameAction takes in its constructor.
 */
val SESSION_PROCESS_INFO_USER_DATA: Key<IProperty<ProcessInfo?>> = Key.create("MonitoringTool.ToolWindow.SessionProcessInfoUserData")
