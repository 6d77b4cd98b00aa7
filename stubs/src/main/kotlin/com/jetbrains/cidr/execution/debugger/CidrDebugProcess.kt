// Stand-in for the native debugger platform's debug process: runs debugger commands one at a time on its own thread and turns the driver's stops into suspend contexts.
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionFinishedException
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Expirable
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerSourceFileHash
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.memory.Address
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors

abstract class CidrDebugProcess(
  private val runParameters: RunParameters,
  session: XDebugSession,
  val consoleBuilder: TextConsoleBuilder,
) : XDebugProcess(session), DebuggerDriver.Handler, UserDataHolder by UserDataHolderBase() {

  /** A command that the process runs on its command thread with the driver. */
  fun interface DebuggerCommand<out R> {
    @Throws(ExecutionException::class, DebuggerCommandException::class)
    fun call(driver: DebuggerDriver): R
  }

  val project: Project get() = session.project
  /** Runs on the event thread, so a coroutine launched while the process starts runs once the start has returned. */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.EDT)

  private val commandThread = Executors.newSingleThreadExecutor { r -> Thread(r, "Debugger command thread").apply { isDaemon = true } }
  private val disposable: Disposable = Disposer.newDisposable("CidrDebugProcess")
  @Volatile var inferior: DebuggerDriver.Inferior? = null
    private set

  /** Made by the driver configuration on the first command, so commands posted before [start] find it. */
  private val lazyDriver = lazy {
    runParameters.debuggerDriverConfiguration.createDriver(this, ArchitectureType.forVmCpu()).also {
      createDebugExecutor(it, disposable)
    }
  }

  val driver: DebuggerDriver get() = lazyDriver.value

  open val memoryViewTabName: String get() = CidrDebuggerBundle.message("debug.memory.view.process")

  /** Loads the target on the command thread, after the commands posted so far. */
  fun start(): CompletableFuture<DebuggerDriver.Inferior> = postCommand { d -> doLoadTarget(d).also { inferior = it } }

  protected abstract fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior

  protected open fun doDisconnectTarget(inferior: DebuggerDriver.Inferior, shouldDestroy: Boolean) {
    if (shouldDestroy) inferior.destroy() else inferior.detach()
  }

  fun <T> postCommand(command: DebuggerCommand<T>): CompletableFuture<T> = postCommand(Expirable { false }, command)

  /** Runs [command] on the command thread unless [expirable] has expired by then. */
  fun <T> postCommand(expirable: Expirable, command: DebuggerCommand<T?>): CompletableFuture<T> {
    val future = CompletableFuture<T>()
    if (commandThread.isShutdown) return future.apply { completeExceptionally(ExecutionFinishedException()) }
    commandThread.execute {
      if (expirable.isExpired()) {
        future.completeExceptionally(CancellationException("command expired"))
        return@execute
      }
      try {
        @Suppress("UNCHECKED_CAST")
        future.complete(command.call(driver) as T)
      }
      catch (t: Throwable) {
        future.completeExceptionally(t)
      }
    }
    return future
  }

  open fun createDebugExecutor(driver: DebuggerDriver, parentDisposable: Disposable): CidrDebuggerCommandExecutor? =
    CidrDebuggerCommandExecutor(this, driver, parentDisposable)

  open fun createAlternativeSourceHandler(session: XDebugSessionImpl): CidrAlternativeSourceHandler =
    CidrAlternativeSourceHandler(session, coroutineScope)

  /** Lets every registered configurator add to the session (tabs, actions). */
  override fun sessionInitialized() {
    CidrDebugProcessConfigurator.EP_NAME.extensionList.forEach { it.configure(this) }
  }

  override fun startPausing() {
    postCommand { it.interrupt() }
  }

  override fun resume(context: XSuspendContext?) {
    postCommand { it.resume() }
  }

  override fun startStepInto(context: XSuspendContext?) {
    postCommand { it.stepInto(false, false) }
  }

  /** A launched program is ended with the session; an attached one runs on. */
  override fun stop() {
    val loaded = inferior
    if (loaded != null) postCommand { doDisconnectTarget(loaded, loaded.isLaunched) }
    commandThread.shutdown()
    coroutineScope.cancel()
    Disposer.dispose(disposable)
  }

  open fun sessionResumed() {
    session.sessionResumed()
  }

  open fun newExecutionStack(thread: LLThread, frame: LLFrame?, current: Boolean, cause: CidrSuspensionCause?, returnValue: LLValue?): CidrExecutionStack =
    CidrExecutionStack(this, thread, frame, current, cause, returnValue)

  open fun createSuspendContext(stopPlace: DebuggerDriver.StopPlace, cause: CidrSuspensionCause): CompletableFuture<XSuspendContext>? =
    CompletableFuture.completedFuture(CidrSuspendContext(this, stopPlace, cause))

  open fun beforeBackendConsoleCommandExecuting(driver: DebuggerDriver) {}

  open fun afterBackendConsoleCommandExecuting(driver: DebuggerDriver) {}

  open fun getCurrentThreadId(): Long = (session.suspendContext as? CidrSuspendContext)?.currentExecutionStack?.thread?.id ?: -1

  open fun getCurrentFrameIndex(): Int = (session.currentStackFrame as? CidrStackFrame)?.frameIndex ?: -1

  private fun stopped(stopPlace: DebuggerDriver.StopPlace, cause: CidrSuspensionCause) {
    createSuspendContext(stopPlace, cause)?.thenAccept { context -> (session as? XDebugSessionImpl)?.positionReached(context) }
  }

  override fun handleBreakpoint(stopPlace: DebuggerDriver.StopPlace, breakpointNumber: Int) = stopped(stopPlace, CidrSuspensionCause.BREAKPOINT)

  override fun handleWatchpoint(stopPlace: DebuggerDriver.StopPlace, watchpointNumber: Int) = stopped(stopPlace, CidrSuspensionCause.WATCHPOINT)

  override fun handleInterrupted(stopPlace: DebuggerDriver.StopPlace) = stopped(stopPlace, CidrSuspensionCause.INTERRUPTED)

  override fun handleSignal(stopPlace: DebuggerDriver.StopPlace, signal: String, meaning: String) =
    stopped(stopPlace, CidrSuspensionCause("signal $signal: $meaning"))

  override fun handleException(stopPlace: DebuggerDriver.StopPlace, exceptionAddress: Address, exceptionFile: String?,
                               exceptionHash: DebuggerSourceFileHash?, exceptionLine: Int, description: String) =
    stopped(stopPlace, CidrSuspensionCause("exception: $description"))

  override fun handleRunning() = sessionResumed()

  override fun handleTargetTerminated(exitCode: Int) = session.stop()

}

/** Why the debuggee stopped. */
open class CidrSuspensionCause(val description: String) {
  override fun toString(): String = description

  companion object {
    @JvmField val BREAKPOINT = CidrSuspensionCause("breakpoint")
    @JvmField val WATCHPOINT = CidrSuspensionCause("watchpoint")
    @JvmField val INTERRUPTED = CidrSuspensionCause("interrupted")
  }
}

/** Adds to the session of a native debug process once it is initialized. */
interface CidrDebugProcessConfigurator {
  fun configure(process: CidrDebugProcess)

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<CidrDebugProcessConfigurator> = ExtensionPointName("com.intellij.cidr.debugger.debugProcessConfigurator")
  }
}
