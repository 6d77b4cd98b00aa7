/*
 * Runs a command line as a killable process whose lifetime is nested in the project lifetime, and
 * ends that lifetime when the process exits. On Windows it asks TerminalProcessAugmentation for
 * the output reading policy and whether to kill softly. Otherwise it uses a blocking policy and
 * the base flag. Callers may replace graceful termination or make destroy detach instead.
 */
package com.jetbrains.rider.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.RunContentManagerImpl
import com.intellij.ide.IdeBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rider.debugger.targets.DEBUGGER_WORKER_LAUNCHER
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Shared by all handlers of this class to warn about late termination.
 */
private val logger = Logger.getInstance(TerminalProcessHandler::class.java)

open class TerminalProcessHandler(project: Project,
                                  private val commandLine: GeneralCommandLine,
                                  presentableCommandLine: String?,
                                  private val notifyExitCode: Boolean = true,
                                  private val gracefulTerminationHandler: ((ProcessHandler) -> Boolean)? = null,
                                  originalExecutable: Path = Paths.get(commandLine.exePath))
  : KillableProcessHandler(commandLine.createProcess(), presentableCommandLine ?: commandLine.commandLineString, commandLine.charset) {

  // Uses the raw command line string as presentable text and installs no graceful termination
  // handler.
  constructor(project: Project, commandLine: GeneralCommandLine, notifyExitCode: Boolean = true)
    : this(project, commandLine, commandLine.commandLineString, notifyExitCode)

  // Ends when the process terminates or the project closes, and ending it cancels the
  // augmentation's pending type detection.
  private val lifetimeDefinition = project.lifetime.createNested()

  init {
    configureTermination()
  }

  // Declared after the init block, so it is created after configureTermination runs; it is null on
  // non-Windows systems.
  private val augmentation = TerminalProcessAugmentation.get(project, lifetimeDefinition, Paths.get(commandLine.exePath), originalExecutable)

  private fun configureTermination() {
    // The check is a substring match on the whole command line, so the launcher assembly name
    // anywhere, even in an argument, disables soft kill.
    val commandLineString = commandLine.commandLineString
    // Debugger worker launcher processes are not killed softly
    setShouldKillProcessSoftly(!commandLineString.contains(DEBUGGER_WORKER_LAUNCHER.assemblyName))
    // Processes running with WinConPty use the default stopping behaviour.
    if (SystemInfo.isWindows && commandLine is PtyCommandLine && LocalPtyOptions.shouldUseWinConPty()) {
      putUserData(RunContentManagerImpl.ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY, true)
    }
  }

  override fun notifyProcessTerminated(exitCode: Int) {
    // A dead lifetime here means the project closed before the process ended.
    if (!lifetimeDefinition.isAlive) {
      logger.warn("Process for the command line \"${commandLine}\" is being terminated after the project termination. This will likely lead to issues.")
    }
    // The lifetime ends before listeners are notified, so detection still running is cancelled
    // first.
    lifetimeDefinition.terminate(true)
    super.notifyProcessTerminated(exitCode)
    // The exit code message is added as system output after the superclass has notified listeners.
    if (notifyExitCode) {
      notifyTextAvailable(IdeBundle.message("run.anything.console.process.finished", exitCode), ProcessOutputTypes.SYSTEM)
    }
  }

  // Output keeps line separators and is passed on unsplit; the policy call can block until
  // executable detection finishes.
  override fun readerOptions(): BaseOutputReader.Options =
    object : BaseOutputReader.Options() {
      override fun policy(): BaseDataReader.SleepingPolicy {
        return augmentation?.streamReadingPolicy() ?: BaseDataReader.SleepingPolicy.BLOCKING
      }

      override fun withSeparators(): Boolean = true

      override fun splitToLines(): Boolean = false
    }

  override fun destroyProcessGracefully(): Boolean {
    // A supplied handler's result replaces the default graceful destroy completely.
    return gracefulTerminationHandler?.invoke(this) ?: super.destroyProcessGracefully()
  }

  override fun shouldKillProcessSoftly(): Boolean {
    // Both conditions must hold: for example, a debugger worker launcher command line returns
    // false before the augmentation is consulted.
    if (!super.shouldKillProcessSoftly()) return false
    val augmentation = augmentation
    if (augmentation == null) return true
    return augmentation.shouldKillProcessSoftly()
  }

  // When set, stopping leaves the OS process running and only detaches the handler.
  var detachInsteadDestroy = false
  override fun destroyProcess() {
    if (detachInsteadDestroy) {
      detachProcess()
    } else super.destroyProcess()
  }
}
