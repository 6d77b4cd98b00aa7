package com.jetbrains.rider.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.OutputStream

/**
 * A handler of a process that runs in a console window of its own: its output is not read, only
 * its end, which a [ProcessWatchDog] waits for.
 */
abstract class ExternalConsoleProcessHandler(val commandLine: GeneralCommandLine) : ProcessHandler() {
  /** Ends when the process ends; handles the process holds are closed then. */
  protected val lifetimeDefinition = LifetimeDefinition()

  val commandLineString: String = commandLine.commandLineString

  abstract fun getPid(): Int
  abstract fun getWatchDog(): ProcessWatchDog

  abstract fun killProcess()

  override fun notifyProcessTerminated(exitCode: Int) {
    super.notifyProcessTerminated(exitCode)
    lifetimeDefinition.terminate()
  }

  override fun startNotify() {
    super.startNotify()
    getWatchDog().start()
  }

  override fun detachProcessImpl() {
    getWatchDog().stop()
    notifyProcessDetached()
    lifetimeDefinition.terminate()
  }

  override fun detachIsDefault(): Boolean = false

  /** The process reads from its own console; there is no input stream to hand on. */
  override fun getProcessInput(): OutputStream? = null

  protected fun executeOnPooledThread(action: () -> Unit) {
    ApplicationManager.getApplication().executeOnPooledThread(Runnable { action() })
  }
}

/**
 * Waits on a thread of its own until the process is no longer alive, then tells the termination
 * callback the exit status.
 */
abstract class ProcessWatchDog(private val presentableName: String, private val getExitStatus: () -> Int) {
  @Volatile private var callback: ((Int) -> Unit)? = null
  @Volatile private var stopped = false
  private var thread: Thread? = null

  abstract fun isProcessAlive(): Boolean

  fun setTerminationCallback(callback: (Int) -> Unit) {
    this.callback = callback
  }

  @Synchronized fun start() {
    if (thread != null) return
    thread = Thread({
      while (!stopped && isProcessAlive()) Thread.sleep(POLL_MILLIS)
      if (!stopped) callback?.invoke(getExitStatus())
    }, "watch dog of $presentableName").apply { isDaemon = true; start() }
  }

  fun stop() {
    stopped = true
  }

  companion object {
    private const val POLL_MILLIS = 100L
  }
}
