package com.jetbrains.rider.debugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rider.debugger.actions.utils.DebugKind
import com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtension
import com.jetbrains.rider.model.debuggerWorker.DebuggerSessionInfo
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ThreadProxy
import com.jetbrains.rider.run.IDebuggerOutputListener

class DotNetDebugSessionInfo(val info: DebuggerSessionInfo)

/** A frame of the frames list, or a run of library frames shown folded into one. */
abstract class DotNetCompoundFrame : XStackFrame(), Iterable<DotNetCompoundFrame>

open class DotNetStackFrame(val frameProxy: FrameProxy, val context: ExecutionContextProxy, val session: XDebugSession) : DotNetCompoundFrame() {
    /** The thread this frame belongs to (set when the thread's stack is built). */
    lateinit var stack: DotNetExecutionStack
    val isUserCode: Boolean get() = frameProxy.isUserCode
    override fun iterator(): Iterator<DotNetCompoundFrame> = listOf<DotNetCompoundFrame>(this).iterator()
}

class DotNetExternalCodeFrame(val frames: List<DotNetCompoundFrame>) : DotNetCompoundFrame() {
    override fun iterator(): Iterator<DotNetCompoundFrame> = frames.iterator()
}

/** Folds each run of two or more frames outside user code into one frame. */
fun collapseExternalCodeFrames(frames: List<DotNetCompoundFrame>): List<DotNetCompoundFrame> {
    val result = ArrayList<DotNetCompoundFrame>()
    val run = ArrayList<DotNetCompoundFrame>()
    fun flush() {
        if (run.size > 1) result.add(DotNetExternalCodeFrame(run.toList())) else result.addAll(run)
        run.clear()
    }
    for (frame in frames) {
        if (frame is DotNetStackFrame && !frame.isUserCode) run.add(frame)
        else {
            flush()
            result.add(frame)
        }
    }
    flush()
    return result
}

open class DotNetExecutionStack(val threadProxy: ThreadProxy, val session: XDebugSession, frames: List<DotNetStackFrame>)
    : XExecutionStack(threadProxy.name) {
    val frames: List<DotNetStackFrame> = frames.onEach { it.stack = this }
    override val topFrame: XStackFrame? get() = frames.firstOrNull()

    suspend fun getStackTrace(): String = threadProxy.getStackTrace.startSuspending(Unit)
}

open class DotNetSuspendContext(val executionContextProxy: ExecutionContextProxy, private val stacks: List<DotNetExecutionStack>) : XSuspendContext() {
    override val activeExecutionStack: XExecutionStack?
        get() = stacks.firstOrNull { it.threadProxy.threadId == executionContextProxy.activeThread.valueOrNull } ?: stacks.firstOrNull()
    override val executionStacks: Array<XExecutionStack> get() = stacks.toTypedArray()
}

open class DotNetDebugProcess(
    val sessionLifetime: Lifetime,
    session: XDebugSession,
    private val debuggeeProcessHandler: ProcessHandler,
    val executionConsole: ExecutionConsole,
    val protocol: IProtocol,
    val sessionProxy: DotNetDebuggerSessionModel,
    val fireInitializedManually: Boolean,
    val outputEventsListener: IDebuggerOutputListener,
    val debugKind: DebugKind,
    val project: Project,
    val executionId: Long,
    val managedExtension: XMixedModeHighLevelDebugProcessExtension? = null,
    val environment: ExecutionEnvironment? = null,
) : XDebugProcess(session) {
    override fun doGetProcessHandler(): ProcessHandler = debuggeeProcessHandler
    override val mixedModeDebugProcessExtension: XMixedModeHighLevelDebugProcessExtension? get() = managedExtension


    constructor(sessionLifetime: Lifetime, session: XDebugSession, processHandler: ProcessHandler, executionConsole: ExecutionConsole,
                protocol: IProtocol, sessionProxy: DotNetDebuggerSessionModel, fireInitializedManually: Boolean,
                outputEventsListener: IDebuggerOutputListener, environment: ExecutionEnvironment)
        : this(sessionLifetime, session, processHandler, executionConsole, protocol, sessionProxy, fireInitializedManually,
               outputEventsListener, DebugKind.Default, environment.project, environment.executionId, null, environment)

    private val sessionInfoProperty = Property<DotNetDebugSessionInfo?>(null)
    val sessionInfo: IPropertyView<DotNetDebugSessionInfo?> get() = sessionInfoProperty

    /** Fires once with true when the worker connected to the debugged process, false when that failed. */
    val initializedDebugConnection: Signal<Boolean> = Signal()

    var bringTerminalToForeground: Boolean = false
        private set

    init {
        sessionProxy.initializedDebugConnection.advise(sessionLifetime) { initializedDebugConnection.fire(it) }
        sessionProxy.sessionInfo.advise(sessionLifetime) { info -> if (info != null) sessionInfoProperty.set(DotNetDebugSessionInfo(info)) }
        RiderDebugActiveDotNetSessionsTracker.getInstance(project).register(sessionLifetime, this)
        sessionProxy.updateActiveThreadOnFrameChanged(session)
    }

    fun setBringTerminalToForeground(value: Boolean) {
        bringTerminalToForeground = value
    }

    override val smartStepIntoHandler: DotNetSmartStepIntoHandler = DotNetSmartStepIntoHandler(this)

    override fun startPausing() {
        sessionProxy.pause.fire()
    }

    fun resume() {
        sessionProxy.resume.fire()
    }

    override fun stop() {
        sessionProxy.stop.fire()
    }

    /** The suspend context that the worker reports now, or null while the process runs. */
    fun refreshSuspendContext(): XSuspendContext? {
        val context = sessionProxy.suspendContext.value as? ExecutionContextProxy ?: return null
        val stacks = context.threads.map { thread -> DotNetExecutionStack(thread, session, thread.frames.map { DotNetStackFrame(it, context, session) }) }
        return DotNetSuspendContext(context, stacks)
    }

    fun getMonoMixedModeExtension(): DotnetMonoMixedModeExtension =
        managedExtension as? DotnetMonoMixedModeExtension ?: error("The session is not a Mono mixed mode session")
}

/** The Mono mixed mode part of the session, for callers that import it as a function (the member answers). */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun DotNetDebugProcess.getMonoMixedModeExtension(): DotnetMonoMixedModeExtension = this.getMonoMixedModeExtension()

val XSuspendContext.asDotNetOrThrow: DotNetSuspendContext
    get() = when (this) {
        is DotNetSuspendContext -> this
        is XMixedModeSuspendContext -> highLevelDebugSuspendContext as? DotNetSuspendContext
        else -> null
    } ?: error("Not a .NET suspend context: $this")

val XDebugSession.dotnetSuspendContextOrThrow: DotNetSuspendContext
    get() = (suspendContext ?: error("The session is not suspended")).asDotNetOrThrow

fun XDebugSession.getDotnetDebugProcessOrThrow(): DotNetDebugProcess = getDotnetDebugProcessOrThrow(this)

@JvmName("getDotnetDebugProcessOrThrowOf")
fun getDotnetDebugProcessOrThrow(session: XDebugSession): DotNetDebugProcess {
    val process = session.debugProcess
    return process as? DotNetDebugProcess
           ?: (process as? com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess)?.high as? DotNetDebugProcess
           ?: error("The session has no .NET debug process")
}

val XDebugSession.dotnetDebugProcessOrThrow: DotNetDebugProcess @JvmName("dotnetDebugProcessOrThrowValue") get() = getDotnetDebugProcessOrThrow(this)
