/*
 * Acts as the native LLDB half of a mixed-mode debug session for a Mono process, built on the CIDR
 * attached debug process. After attaching, it sets an initial breakpoint in a coroutine and only
 * then sets `ready` to true. Until the high-level process reports ready, most overrides defer to
 * the base class. After that, breakpoint and interrupt stops run on the driver through
 * postCommand, and the transitioned step-out handler gets first chance to consume them. A pause
 * request stores a thread id that the next createSuspendContext uses once to pick the thread to
 * show.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.util.Expirable
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import com.intellij.xdebugger.impl.mixedmode.mixedActiveStack
import com.intellij.xdebugger.impl.mixedmode.getHighLevelMixedModeExtension
import com.intellij.xdebugger.impl.mixedmode.isMixedModeHighProcessReady
import com.intellij.xdebugger.impl.mixedmode.mixedModeSessionResumed
import com.intellij.xdebugger.mixedMode.MixedModeStackBuilder
import com.intellij.xdebugger.mixedMode.XMixedModeDebugProcessExtension
import com.intellij.xdebugger.mixedMode.XMixedModeLowLevelDebugProcessExtension
import com.intellij.xdebugger.mixedMode.XMixedModeSuspendContextBase
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrAlternativeSourceHandler
import com.jetbrains.cidr.execution.debugger.CidrDebuggerCommandExecutor
import com.jetbrains.cidr.execution.debugger.CidrExecutionStack
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.CidrSuspensionCause
import com.jetbrains.cidr.execution.debugger.CidrSwitchThreadOnSuspendUtil
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.DebuggerSourceFileHash
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.cpp.debugger.RiderCppLocalAttachedDebugProcess
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedModeLLDBDriverCommand
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.continueAllThreads
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.resumeAndWaitSilent
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.withSuspendedProcess
import com.jetbrains.rider.debugger.DotNetSuspendContext
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.mixed.mode.ReportsWhenReady

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.future.await

/**
 * The idea of mixed-mode code:
 * - extend cidr
 * - Provide [frame](com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeStackFrame) and [execution stack](com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeExecutionStack)
 * that contains both (JIT execution context + source position info) from high level frame and lldb frame
 * - Use special [debugger driver command](com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedModeLLDBDriverCommand) that
 * maintains coroutine machinery and expirable
 *
 */
class MixedModeMonoNativeDebugProcess(
  driverConfiguration: DebuggerDriverConfiguration,
  pid: Int, session: XDebugSession, consoleBuilder: TextConsoleBuilder, sessionId: Long
) : RiderCppLocalAttachedDebugProcess(driverConfiguration, pid, session, consoleBuilder, sessionId), XMixedModeLowLevelDebugProcessExtension,
    ReportsWhenReady {
  val nativeFrameDescriptionProvider = MonoFramesDescriptionProvider()

  /**
   * Before the high-level process is ready, handleBreakpoint compares each breakpoint number with
   * this id. A match starts a thread through startThread instead of showing a stop; null disables
   * the check.
   */
  var activeInitialBreakpointId: Int? = null
  /**
   * Native tid of the helper thread; -1 means unset. handleException resumes all threads silently
   * for exceptions raised on this thread.
   */
  var helperThreadNativeId: Long = -1

  /**
   * One-shot value: pauseMixedModeSession sets it and the next createSuspendContext clears it,
   * once the high-level process is ready.
   */
  private var threadToShowWhenStopByPause: Long? = null
  /**
   * True only when beforeBackendConsoleCommandExecuting found the process running and suspended
   * it, so afterBackendConsoleCommandExecuting resumes only what it suspended.
   */
  private var resumeAfterBackendConsoleCommandExecuting: Boolean = false
  /**
   * The first resume goes straight to session.sessionResumed; every later one goes through
   * mixedModeSessionResumed.
   */
  private var firstResumeHappened: Boolean = false

  /**
   * Cache filled by getMonoModuleName on first use.
   */
  private var monoModuleName: String? = null
  /**
   * Id of the temporary breakpoint from startMixedStepInto; finishMixedStepInto deletes it and
   * resets this to null.
   */
  private var activeBreakpointId: Int? = null

  private val transitionedStepOutHandler = MixedModeMonoTransitionedStepOutHandler(session, this)

  /**
   * Throws ClassCastException for contexts that are not CidrSuspendContext, and an error when the
   * stack's thread has no tid.
   */
  override fun getStoppedThreadId(context: XSuspendContext): Long {
    val threadId = (context as CidrSuspendContext).currentExecutionStack.thread.tid
    return threadId?.toLong() ?: error("Couldn't find tid of action thread")
  }

  override fun belongsToMe(frame: XStackFrame): Boolean = frame is MixedModeMonoNativeStackFrame
  /**
   * A file belongs to the native side exactly when the high-level extension does not claim it.
   */
  override fun belongsToMe(file: VirtualFile): Boolean = !getHighLevelMixedModeExtension(session).belongsToMe(file)

  init {
    myProcessId.set(pid.toLong())
  }

  /**
   * The launched coroutine is not awaited, so super.handleAttached runs at once, while `ready`
   * becomes true only after the initial breakpoint is set.
   */
  override fun handleAttached(pid: Int) {
    coroutineScope.launch {
      setInitialBreakpoint(this@MixedModeMonoNativeDebugProcess)
      ready.set(true)
    }

    super.handleAttached(pid)
  }

  override fun newExecutionStack(thread: LLThread, frame: LLFrame?, current: Boolean, cause: CidrSuspensionCause?, returnValue: LLValue?): CidrExecutionStack {
    return MixedModeMonoNativeExecutionStack(this, thread, frame, current, cause, returnValue)
  }

  /**
   * The thread id must be stored before pausing starts, because the resulting stop reaches
   * createSuspendContext, which reads it.
   */
  override fun pauseMixedModeSession(stopEventThreadId: Long) {
    threadToShowWhenStopByPause = stopEventThreadId
    logger.info("Asked to switch to $stopEventThreadId thread")
    super.startPausing()
  }

  /**
   * Returns the id of the breakpoint set in the function being stepped into, and keeps it for
   * finishMixedStepInto. The command expires if the calling coroutine is cancelled.
   */
  override suspend fun startMixedStepInto(steppingThreadId: Long, suspendContext: XSuspendContext): Int {
    return postMixedModeCommand { driver ->
      setBreakpointInFunctionWeStepIn(driver, steppingThreadId, getDotnetDebugProcessOrThrow(session), this, suspendContext as DotNetSuspendContext).also {
        activeBreakpointId = it
      }
    }
  }

  /**
   * Deletes the step-in breakpoint through an interpreter command; for id 7 it runs "br delete 7".
   * The assert only checks when assertions are enabled.
   */
  override suspend fun finishMixedStepInto() {
    assert(activeBreakpointId != null)
    postCommand { (it as MonoMixedMonoLLDBDriver).executeInterpreterCommand("br delete ${activeBreakpointId}"); activeBreakpointId = null }.await()
  }

  override fun createDebugExecutor(driver: DebuggerDriver, parentDisposable: Disposable): CidrDebuggerCommandExecutor? {
    return MixedModeMonoDebuggerCommandExecutor(this, driver, parentDisposable)
  }

  override val memoryViewTabName: String
    get() = CidrDebuggerBundle.message("debug.memory.view.process") + tabPostfix
  @get:NlsSafe
  val tabPostfix: String
    get() = " (LLDB)"
  override val mixedModeDebugProcessExtension: XMixedModeDebugProcessExtension?
    get() = this

  override suspend fun continueAllThreads(exceptThreads: Set<Long>, silent: Boolean) {
    postCommand { (it as MonoMixedMonoLLDBDriver).continueAllThreads(exceptThreads, silent) }.await()
  }

  /**
   * Unlike continueAllThreads, this does not await the posted command, so it returns before the
   * driver resumes the service threads.
   */
  override suspend fun handleBreakpointDuringStep() {
    postCommand { (it as MonoMixedMonoLLDBDriver).resumeManagedDebuggerServiceThreadsSilent() }
  }

  override val ready = Property(false)

  override fun sessionResumed() {
    if (firstResumeHappened) {
      mixedModeSessionResumed(session, true)
    }
    else {
      session.sessionResumed()
      firstResumeHappened = true
    }
  }

  override val mixedStackBuilder: MixedModeStackBuilder = MixedModeMonoFramesMatcherImpl(session)

  /**
   * Before the high-level process is ready, and when no pause target is pending, this is the base
   * behaviour.
   */
  override fun createSuspendContext(stopPlace: DebuggerDriver.StopPlace, cause: CidrSuspensionCause): CompletableFuture<XSuspendContext>? {
    if (!isMixedModeHighProcessReady(session)) {
      return super.createSuspendContext(stopPlace, cause)
    }

    val switchToThreadOnStopByPause = threadToShowWhenStopByPause != null

    if (switchToThreadOnStopByPause) {
      val threadId = threadToShowWhenStopByPause
      threadToShowWhenStopByPause = null

      // If the stop already happened on the requested thread, the standard switch-on-suspend
      // utility builds the context. Otherwise the context is built asynchronously from that
      // thread's top frame.
      if (stopPlace.thread.tid?.toLong() == threadId) {
        return CidrSwitchThreadOnSuspendUtil.createSuspendContext(this, stopPlace, cause)
      } else {
        logger.info("Switching to $threadId thread")
        @Suppress("DuplicatedCode")
        val deferred = coroutineScope.async {
          // Runs on the driver with the process suspended. first throws NoSuchElementException
          // when no thread has the requested tid.
          val (thread, topFrame) = postMixedModeCommand { driver ->
            driver.withSuspendedProcess {
              val thread = driver.threads.first { it.tid?.toLong() ==  threadId }
                           ?: error("Couldn't find the thread with $threadToShowWhenStopByPause tid")
              val topFrame = driver.getFrames(thread, 0, 1).list.single()
                             ?: error("There is no frames on $threadToShowWhenStopByPause thread")
              thread to topFrame
            }
          }
          logger.info("Have switched to $threadId thread")
          // Built with a null cause, so the stop shows the chosen thread rather than the reason it
          // stopped.
          return@async CidrSuspendContext(this@MixedModeMonoNativeDebugProcess, DebuggerDriver.StopPlace(thread, topFrame), null)
        }

        return deferred.asCompletableFuture()
      }
    } else {
      return super.createSuspendContext(stopPlace, cause)
    }
  }

  /**
   * Console commands need a suspended process once mixed mode is ready. A running process is
   * suspended here, and the flag records that a resume is owed.
   */
  override fun beforeBackendConsoleCommandExecuting(driver: DebuggerDriver) {
    if (!isMixedModeHighProcessReady(session)) return;

    val monoDriver = driver as MonoMixedMonoLLDBDriver
    if (!monoDriver.isProcessSuspended()) {
      resumeAfterBackendConsoleCommandExecuting = true
      monoDriver.withSuspendedProcess(false) { }
    }
  }

  override fun afterBackendConsoleCommandExecuting(driver: DebuggerDriver) {
    if (!isMixedModeHighProcessReady(session)) return;

    // Resumes only the managed debugger service threads, then clears the flag so the next command
    // starts fresh.
    if (resumeAfterBackendConsoleCommandExecuting) {
        (driver as MonoMixedMonoLLDBDriver).resumeManagedDebuggerServiceThreadsSilent()
      }
    resumeAfterBackendConsoleCommandExecuting = false
  }

  /**
   * Reads the thread of the low-level half of the mixed active stack; returns -1 when the session
   * has no suspend context.
   */
  override fun getCurrentThreadId(): Long {
    if (!isMixedModeHighProcessReady(session)) return super.getCurrentThreadId()

    return session.suspendContext?.let { (it.mixedActiveStack().lowLevelExecutionStack as CidrExecutionStack).thread.id } ?: -1
  }

  override fun handleBreakpoint(stopPlace: DebuggerDriver.StopPlace, breakpointNumber: Int) {
    if (!isMixedModeHighProcessReady(session)) {
      // Before readiness, every breakpoint except the initial one is shown normally. The initial
      // one starts a thread on the driver, and any exception there is logged, not thrown.
      if (activeInitialBreakpointId == null || activeInitialBreakpointId!! != breakpointNumber) {
        super.handleBreakpoint(stopPlace, breakpointNumber)
      }
      else {
        postCommand {
          logger.runAndLogException { startThread(this, it as MonoMixedMonoLLDBDriver, stopPlace) }
        }
      }
      return
    }

    postCommand { driver ->
      driver as MonoMixedMonoLLDBDriver

      // A stop that completes a step-out across the managed/native boundary is consumed here and
      // never shown as a breakpoint.
      if (transitionedStepOutHandler.tryHandle(driver, stopPlace)) return@postCommand

      // Instead of stopping, the driver resumes silently, so the user sees no stop at that place.
      if (stopHereMayBreakDebugger(driver, stopPlace)) {
        logger.info("Breakpoint will be skipped because it may break debugger")

        driver.resumeAndWaitSilent()
        return@postCommand
      }

      logger.info("Stopping at breakpoint ...")
      super.handleBreakpoint(stopPlace, breakpointNumber)
    }
  }

  override fun handleInterrupted(stopPlace: DebuggerDriver.StopPlace) {
    postCommand { driver ->
      driver as MonoMixedMonoLLDBDriver

      // Stepping state is unregistered even when the handler consumed the stop; the handled result
      // is captured first because unregistering may change it.
      val transitionedStepOutHandled = transitionedStepOutHandler.tryHandle(driver, stopPlace)
      transitionedStepOutHandler.unregisterActiveSteppingIfNeeded(stopPlace)
      if (transitionedStepOutHandled) return@postCommand

      super.handleInterrupted(stopPlace)
    }
  }

  override fun handleException(stopPlace: DebuggerDriver.StopPlace, exceptionAddress: Address, exceptionFile: String?, exceptionHash: DebuggerSourceFileHash?, exceptionLine: Int, description: String) {
    // Exceptions on the helper thread are not shown; all threads are resumed silently
    if (stopPlace.thread.tid?.toLong() == helperThreadNativeId) {
      postCommand { driver ->
        driver as MonoMixedMonoLLDBDriver
        driver.continueAllThreads(emptySet(), true)
      }
      return
    }

    // Any active transitioned stepping is dropped before the base class shows the exception, as it
    // is for signals and watchpoints.
    transitionedStepOutHandler.unregisterActiveSteppingIfNeeded(stopPlace)

    super.handleException(stopPlace, exceptionAddress, exceptionFile, exceptionHash, exceptionLine, description)
  }

  override fun handleSignal(stopPlace: DebuggerDriver.StopPlace, signal: String, meaning: String) {
    transitionedStepOutHandler.unregisterActiveSteppingIfNeeded(stopPlace)

    super.handleSignal(stopPlace, signal, meaning)
  }

  override fun handleWatchpoint(stopPlace: DebuggerDriver.StopPlace, watchpointNumber: Int) {
    transitionedStepOutHandler.unregisterActiveSteppingIfNeeded(stopPlace)

    super.handleWatchpoint(stopPlace, watchpointNumber)
  }

  /**
   * Maps the session's current frame to an index in the completed mixed frames map. Returns -1
   * when there is no current frame or the map is still computing, and throws when the frame is
   * absent.
   */
  override fun getCurrentFrameIndex(): Int {
    if (!isMixedModeHighProcessReady(session)) return super.getCurrentFrameIndex()

    val frame = session.currentStackFrame ?: return -1
    val mixedFramesMap = session.suspendContext?.mixedActiveStack()?.computedFramesMap

    check(mixedFramesMap != null) { "We expect mixed frames map to be computed at this point" }

    if (!mixedFramesMap.isCompleted) return -1

    val frameMap = mixedFramesMap.getCompleted()

    // The frame is looked up among the keys first, then among the values. With keys [A, B, C],
    // frame B gives 1; a frame found only as C's value gives 2, because keys and values share
    // iteration order.
    val keysList = frameMap.keys.toList()
    keysList.indexOf(frame).let {
      if (it >= 0) return it
    }

    val valuesList = frameMap.values.toList()
    valuesList.indexOf(frame).let {
      if (it >= 0) return it
    }

    error("Couldn't find frame")
  }

  override fun createAlternativeSourceHandler(session: XDebugSessionImpl): CidrAlternativeSourceHandler {
    return MixedModeMonoAlternativeSourceHandler(session, coroutineScope)
  }

  /**
   * Links the driver command's lifetime to the caller: the Expirable reports expired once the
   * calling coroutine is no longer active. A cancelled caller therefore makes the command expire.
   */
  suspend fun <T> postMixedModeCommand(command: MonoMixedModeLLDBDriverCommand<T?>): T {
    val coroutineContext = currentCoroutineContext()
    return super.postCommand(Expirable { !coroutineContext.isActive }, command).await()
  }

  /**
   * Runs the interpreter command only on the first call and keeps the first line of its output;
   * later calls return the cached name.
   */
  fun getMonoModuleName(driver: MonoMixedMonoLLDBDriver): String? {
    if (monoModuleName == null) {
      monoModuleName = driver.executeInterpreterCommand("jb_get_mono_module_name").split('\n')[0]
    }

    return monoModuleName!!
  }

  override fun lowToHighTransitionDuringLastStepHappened(): Boolean = transitionedStepOutHandler.mixedModeInterruptSuccessfullyFinished()

  /**
   * Registers the mixed context with the step-out handler before each step, so stop handlers can
   * recognise a low-to-high transition.
   */
  override suspend fun beforeStep(mixedSuspendContext: XMixedModeSuspendContextBase) {
    transitionedStepOutHandler.registerActiveSteppingIfNeeded(mixedSuspendContext as XMixedModeSuspendContext)
  }

  override fun belongsToMe(context: XSuspendContext): Boolean {
    return context is CidrSuspendContext
  }

  fun loadScripts() {
    postCommand { (it as MonoMixedMonoLLDBDriver).driverSupport.loadScripts() }
  }

  /**
   * On detach, all threads are continued before the base disconnect; when the process is destroyed
   * this step is skipped.
   */
  override fun doDisconnectTarget(inferior: DebuggerDriver.Inferior, shouldDestroy: Boolean) {
    val detach = !shouldDestroy
    if (detach) {
      (inferior.driver as MonoMixedMonoLLDBDriver).continueAllThreads(emptySet(), true, true)
    }
    super.doDisconnectTarget(inferior, shouldDestroy)
  }
}
