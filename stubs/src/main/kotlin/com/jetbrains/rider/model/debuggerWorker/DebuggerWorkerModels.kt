// Stand-in for the generated protocol models of the debugger worker: plain objects whose properties, signals and calls the frontend and the stand-in worker (a test) set, fire and answer; over a socket wire the worker's start and reports travel as DebuggerWorkerWire says.
package com.jetbrains.rider.model.debuggerWorker

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class DebugKind { Default, Native, Mixed }

enum class OSTypeModel { Windows, Linux, MacOsX, FreeBSD, NotAvailable }

enum class ValueResultKind { Success, ExceptionIsThrown, Error, NotSupported, TargetInvokeDisabled, CrossThreadDependencyRejected, MethodDisabledToInvoke }

enum class FrameKind { ManagedFrame, NativeFrame }

enum class ValueOriginKind { This, Local, Parameter, Field, Property, Other }

enum class CallTypeProxy { Normal, DebuggerHidden, StepThrough, Native, IteratorStateMachine }

/** How the worker starts or attaches to the debugged process. */
open class DebuggerStartInfoBase

class DotNetCoreAttachStartInfo(val processId: Int) : DebuggerStartInfoBase()
class DotNetCoreExeStartInfo(val dotNetCliPath: String, val exePath: String, val arguments: String, val workingDirectory: String,
                             val environmentVariables: Map<String, String>) : DebuggerStartInfoBase()
class DotNetClrAttachStartInfo(val processId: Int, val runtimeVersion: String? = null) : DebuggerStartInfoBase() {
  /** The generated model's own order: the runtime version first, then the process. */
  constructor(runtimeVersion: String, processId: Int) : this(processId, runtimeVersion)
}
class UwpStartInfo(val packageFullName: String, val processId: Int, val appUserModelId: String? = null, val sessionId: String? = null,
                   val threadIdToResume: Int? = null) : DebuggerStartInfoBase() {
  /** Starts the package's app [appUserModelId] through the launcher registered for [sessionId]. */
  constructor(packageFullName: String, appUserModelId: String, sessionId: String) : this(packageFullName, 0, appUserModelId, sessionId)
}
class WasmMonoStartInfo(val debuggerWorkerHubPort: Int, val browserId: String, val pageId: String, val runtimeId: String, val generation: Int, val outputAssemblyPath: String)
  : DebuggerStartInfoBase()

class TargetExitedArgs(val exitCode: Int)

class CollectWorkerDumpArgs(val pid: Int, val dumpDir: String?, val requestDescription: String)

class DebuggerSessionInfo(val isMono: Boolean, val isIl2Cpp: Boolean, val targetProcessOS: OSTypeModel, val processId: Int = -1)

class SessionProperties {
  val debugKind = OptProperty<DebugKind>()
  val remoteDebug = Property(false)
  val editAndContinueEnabled = OptProperty<Boolean>()
  val breakOnUnhandledExceptions = Property(true)
  val enableHeuristicPathResolve = Property(false)
  val hotReloadInfo = Property<Any?>(null)
}

class FrameProxy(val id: Int, val name: String, val frameKind: FrameKind = FrameKind.ManagedFrame, val isUserCode: Boolean = true)

class ThreadProxy(val id: Long, val threadId: Long, val name: String, val frames: List<FrameProxy> = emptyList()) {
  val getStackTrace = RdCall<Unit, String>("getStackTrace")
}

class DescriptionOfNativeMethodWeStayOn(val methodName: String, val nativeFunctionAddress: Long)

/** The worker's mixed-mode side of a suspended Mono process. */
open class MixedModeExtensionBase

class MonoMixedModeExtension : MixedModeExtensionBase() {
  val getFramesDomainIds = RdCall<Long, List<Long>>("getFramesDomainIds")
  val getDescriptionOfNativeMethodWeStayOn = RdCall<Long, DescriptionOfNativeMethodWeStayOn?>("getDescriptionOfNativeMethodWeStayOn")
}

open class MixedModeSessionExtensionBase

class MonoMixedModeSessionExtension : MixedModeSessionExtensionBase() {
  val disableActiveStepping = RdCall<Unit, Unit>("disableActiveStepping")
  val cancelAllOperationsAndWait = RdCall<Unit, Unit>("cancelAllOperationsAndWait")
}

class ValueModelBaseId(val id: Int)
class DumpValueArg(val valueId: ValueModelBaseId)

/** A member of a dumped value: its path from the value and its text. */
class DumpedMember(val path: String, val value: String)

sealed class DumpValueResult
class SuccessDumpValueResult(val members: List<DumpedMember>) : DumpValueResult()
object CanNotImprovePresentationDumpValueResult : DumpValueResult()

/** The state of a suspended process: its threads, the thread the user looks at, and the calls on its values. */
class ExecutionContextProxy(val threads: List<ThreadProxy>, val mixedModeExtension: MixedModeExtensionBase? = null) {
  val activeThread = OptProperty<Long>()
  val dumpValueIfCanImprovePresentation = RdCall<DumpValueArg, DumpValueResult>("dumpValueIfCanImprovePresentation")
  /** The calls of the current line that smart step into can step into. */
  val getSmartStepIntoInfo = RdCall<Unit, SmartStepIntoInfoProxy>("getSmartStepIntoInfo")
}

class ComputeChildrenArg(val allowImplicitTargetInvoke: Boolean)
class GetCollectionPresentationArg(val frameId: Int)
class GetDebuggerCollectionCellArg(val column: Int, val row: Int)
class GetCellsArgument(val cells: List<GetDebuggerCollectionCellArg>)
class GetCellsResult(val cellsData: List<String>?)
class CollectionColumn(val name: String)
class CollectionRowCount(val rowCount: Int, val isComplete: Boolean)

class CollectionPresentationProxy {
  val getColumns = RdCall<Unit, List<CollectionColumn>>("getColumns")
  val getCells = RdCall<GetCellsArgument, GetCellsResult>("getCells")
  val getRowCount = RdCall<Unit, CollectionRowCount>("getRowCount")
}

class ObjectProxy(val id: Int, val name: String, val valueOriginKind: ValueOriginKind) {
  val computeChildren = RdCall<ComputeChildrenArg, List<Any>>("computeChildren")
  val getCollectionPresentation = RdCall<GetCollectionPresentationArg, CollectionPresentationProxy>("getCollectionPresentation")
}

class SmartStepIntoElementProxy(val name: String, val callType: CallTypeProxy)
class SmartStepIntoInfoProxy(val elements: List<SmartStepIntoElementProxy>, val currentIndex: Int)

/** One debug session of the worker. */
class DotNetDebuggerSessionModel(val startInfo: DebuggerStartInfoBase) {
  val sessionProperties = SessionProperties()
  val suspendContext = Property<Any?>(null)
  val sessionInfo = Property<DebuggerSessionInfo?>(null)
  val mixedModeSessionExtension = Property<MixedModeSessionExtensionBase?>(null)
  val initializedDebugConnection = Signal<Boolean>()
  /** Fired when the debugged process is ready, with its id (-1 when the worker does not know it). */
  val targetReady = Signal<DebuggerSessionInfo>()
  val pause = Signal<Unit>()
  val resume = Signal<Unit>()
  val stop = Signal<Unit>()
  /** Steps into the call of the current line at that index of the smart step into info. */
  val smartStepInto = Signal<Int>()
}

/** The root model of a debugger worker connection. */
class DebuggerWorkerModel {
  val activeSession = Property<DotNetDebuggerSessionModel?>(null)
  val logError = Signal<String>()
  val targetExited = Signal<TargetExitedArgs>()
  /** Fired with the target's pid when the debugger lets an attached target run on. */
  val targetResumed = Signal<Long>()
  val destroyTarget = Signal<Unit>()
  val detachTarget = Signal<Unit>()
  val collectWorkerDump = RdCall<CollectWorkerDumpArgs, Unit>("collectWorkerDump")

  companion object {
    /** The worker model of [protocol], made once per protocol. */
    fun create(lifetime: Lifetime, protocol: IProtocol): DebuggerWorkerModel =
      protocol.getOrCreateExtension(DebuggerWorkerModel::class.java) { DebuggerWorkerModel().also { DebuggerWorkerWire.bind(it, protocol, lifetime) } }
  }
}

/** Nodes of the parallel stacks view. */
sealed class RdTasksViewNode(val id: Int, val waitsFor: List<Int>)
class RdTaskNode(id: Int, waitsFor: List<Int>, val executionInfo: RdExecutionInfo?) : RdTasksViewNode(id, waitsFor)
class RdThreadNode(id: Int, waitsFor: List<Int>, val executionInfo: RdExecutionInfo?) : RdTasksViewNode(id, waitsFor)

class RdModuleMvid(val mvid: String)

sealed class RdExecutionInfo
class RdSyncExecutionInfo(val framesIds: List<Int>) : RdExecutionInfo()
class RdStateMachineWithAsyncFrameExecutionInfo(val asyncFrameId: Int) : RdExecutionInfo()
open class RdSimpleExecutionInfo(val moduleMvid: RdModuleMvid?, val methodToken: Int, val methodQualifiedName: String, val isUserCode: Boolean) : RdExecutionInfo()
class RdStateMachineWithoutFrameExecutionInfo(val sourcePosition: String?, moduleMvid: RdModuleMvid?, methodToken: Int, methodQualifiedName: String, isUserCode: Boolean)
  : RdSimpleExecutionInfo(moduleMvid, methodToken, methodQualifiedName, isUserCode)
class RdAsyncDelegateExecutionInfo(val location: String?, moduleMvid: RdModuleMvid?, methodToken: Int, methodQualifiedName: String, isUserCode: Boolean)
  : RdSimpleExecutionInfo(moduleMvid, methodToken, methodQualifiedName, isUserCode)
