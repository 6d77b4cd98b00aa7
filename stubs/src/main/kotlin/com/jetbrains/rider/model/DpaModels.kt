// Stand-in for the generated protocol models of dynamic program analysis, monitoring and the profilers' hosts: plain properties, signals and calls that the frontend and the backend stand-in (or a test) set, fire and answer.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

enum class ToolWindowTab { MemoryAllocations, Sql, Asp }
enum class RunType { Run, Debug }
enum class DpaCancelReason { DpaDisabled, Mono }
enum class SessionResult { Success, Failed }
enum class CollectorMode { Etw, InProcess }
enum class MonitoringStartMode { Always, OnDebug, Disabled }
enum class PerformanceProfilingMode { Timeline, Sampling }
enum class AllocationKind { Soh, Loh }
enum class GcEventType { GcStart, GcStop }
enum class CollectorSessionStopReason { Profiler }

/** The configuration and platform of the solution that a process was built in. */
data class SolutionConfigurationAndPlatform(val configuration: String, val platform: String)

data class StartingEnvironmentVars(val dpaMode: String, val dpaAgentEnable: String, val clrEnableProfiling: String, val enableProfiling: String)
data class StartingProcessArgs(val configurationAndPlatform: SolutionConfigurationAndPlatform?, val isDebug: Boolean, val exePath: String?, val environmentVars: StartingEnvironmentVars)
data class AttachProcessArgs(val configurationAndPlatform: SolutionConfigurationAndPlatform?, val isDebug: Boolean, val isMonitoring: Boolean, val pid: Int, val exePath: String?)

data class CollectorSessionArgs(
  val flags: Long,
  val refreshInterval: Int?,
  val counterProviders: String?,
  val metrics: String?,
  val maxTimeSeries: Int?,
  val maxHistograms: Int?,
)

/** The backend's side of a process's lifecycle events. */
class ProcessListener {
  val startNotified: ISignal<Int> = Signal()
  val processWillTerminate: ISignal<Boolean> = Signal()
  val processTerminated: ISignal<Int> = Signal()
  val processNotStarted: ISignal<Unit> = Signal()
}

/** What the backend answers when asked to prepare a session for a process. */
class PrepareSessionResult(
  val sessionResult: SessionResult,
  val sessionId: Int,
  val processListener: ProcessListener,
  val collectorSessionArgs: CollectorSessionArgs? = null,
  val ignoreProfiler: Boolean = false,
  val detachEventName: String? = null,
  val handle: Long = 0L,
  val pid: Int = 0,
)

data class IssueNotificationData(val allocations: Boolean, val sql: Boolean, val asp: Boolean)
data class StacktraceRequest(val title: String?, val stacktrace: String)
data class MessageData(val title: String, val message: String)
data class DpaStatusBarInfo(val tooltip: String, val icons: List<IconModel>)
data class DpaCancelledInfo(val runType: RunType, val reason: DpaCancelReason)

/** Counters that the frontend reports to the backend's usage statistics. */
class DpaStatistics {
  val issuesNotificationShown: ISignal<Unit> = Signal()
  val issuesFromNotificationOpened: ISignal<Unit> = Signal()
  val helpFromNotificationOpened: ISignal<Unit> = Signal()
  val dpaCancelled: ISignal<DpaCancelledInfo> = Signal()
}

class DpaModel {
  val enabled: IOptProperty<Boolean> = OptProperty()
  val setEnabled: ISignal<Boolean> = Signal()
  val statusBarInfo: IOptProperty<DpaStatusBarInfo> = OptProperty()
  val toggleSoftWrapIcon: IOptProperty<IconModel> = OptProperty()
  val statistics: IOptProperty<DpaStatistics> = OptProperty()
  val collectorMode: IOptProperty<CollectorMode> = OptProperty()
  val isToolWindowVisible: IProperty<Boolean> = Property(false)
  val etwHostIsRunning: IProperty<Boolean> = Property(false)

  val activateToolWindow: ISignal<ToolWindowTab> = Signal()
  val installEtwService: ISignal<Unit> = Signal()
  val showIssuesNotification: ISignal<IssueNotificationData> = Signal()
  val showNoEtwHostNotification: ISignal<Unit> = Signal()
  val showInsufficientResourceEtwNotification: ISignal<Unit> = Signal()
  val showStacktrace: ISignal<StacktraceRequest> = Signal()
  val showMessage: ISignal<MessageData> = Signal()
  val showHelp: ISignal<String> = Signal()
  val showEtwHelp: ISignal<Unit> = Signal()
  val runEtwService: ISignal<Unit> = Signal()
  val etwServiceInstalled: ISignal<Unit> = Signal()

  val processStarting = RdCall<StartingProcessArgs, PrepareSessionResult>("processStarting")
  val processAttach = RdCall<AttachProcessArgs, PrepareSessionResult>("processAttach")
}

val Solution.dpaModel: DpaModel get() = getOrCreateExtension(DpaModel::class.java) { DpaModel() }

data class MessageCheckDelay(val qpcTimestamp: ULong, val delayTimeMs: Long)
data class HeapAllocation(val clrInstanceId: UShort, val qpcTimestamp: ULong, val kind: AllocationKind, val size: ULong)
data class HeapStat(val clrInstanceId: UShort, val qpcTimestamp: ULong, val gen0Size: ULong, val gen1Size: ULong, val gen2Size: ULong, val lohSize: ULong, val pohSize: ULong)
data class GcEvent(val qpcTimeStamp: ULong, val type: GcEventType)
data class ExceptionEvent(val qpcTimeStamp: ULong, val count: ULong)
data class Counter(val category: String, val name: String, val tags: String?, val value: Double)

/** The data the backend collects from one monitored .NET process. */
class ProtocolDotNetSession(val debug: Boolean) {
  val pid: IProperty<Int?> = Property(null)
  val isAttached: IProperty<Boolean> = Property(false)
  val stopReason: IProperty<CollectorSessionStopReason?> = Property(null)
  val onMessageCheckDelay: ISignal<MessageCheckDelay> = Signal()
  val onHeapAllocation: ISignal<HeapAllocation> = Signal()
  val onHeapStat: ISignal<HeapStat> = Signal()
  val onGcEvent: ISignal<GcEvent> = Signal()
  val onException: ISignal<ExceptionEvent> = Signal()
  val onCounter: ISignal<Counter> = Signal()
}

class MonitoringToolModel {
  val startMode: IOptProperty<MonitoringStartMode> = OptProperty()
  val toolwindowAutoOpen: IOptProperty<Boolean> = OptProperty()
  val performanceProfilingMode: IOptProperty<PerformanceProfilingMode> = OptProperty()
  val dotNetSessions: IMutableViewableMap<Int, ProtocolDotNetSession> = ViewableMap()
  val collectStackTrace = RdCall<Int, String?>("collectStackTrace")
}

val Solution.monitoringToolModel: MonitoringToolModel get() = getOrCreateExtension(MonitoringToolModel::class.java) { MonitoringToolModel() }

data class OpenSnapshotArgs(val path: String, val name: String)

class DotMemoryHostModel {
  val appStarted: IOptProperty<Boolean> = OptProperty()
  val importWorkspace: ISignal<String> = Signal()
}

class DotTraceHostModel {
  val openSnapshot = RdCall<OpenSnapshotArgs, Unit>("openSnapshot")
}

val Solution.dotMemoryHost: DotMemoryHostModel get() = getOrCreateExtension(DotMemoryHostModel::class.java) { DotMemoryHostModel() }

val Solution.dotTraceHost: DotTraceHostModel get() = getOrCreateExtension(DotTraceHostModel::class.java) { DotTraceHostModel() }
