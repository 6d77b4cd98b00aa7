/*
 * On Windows, detects the executable type of a launched program, and optionally of a separate
 * launcher, in background IO tasks tied to a lifetime. The process handler reads those results
 * when it needs a stream reading policy or a soft-kill decision. Reading starts at construction,
 * and each query blocks until the matching result is ready.
 */
package com.jetbrains.rider.run

import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.application
import com.intellij.util.io.BaseDataReader
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rider.run.environment.ExecutableFileUtil
import com.jetbrains.rider.run.environment.ExecutableType
import java.nio.file.Path
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers

class TerminalProcessAugmentation private constructor(private val project: Project,
                                                      lifetime: Lifetime,
                                                      private val userExecutable: Path,
                                                      launcherExecutable: Path?) {
  companion object {
    fun get(project: Project, lifetime: Lifetime, executable: Path, originalExecutable: Path): TerminalProcessAugmentation? {
      // Returning null on other systems makes callers use their defaults, which are BLOCKING reads
      // and the base soft-kill flag.
      if (!SystemInfo.isWindows) return null
      // The arguments are swapped: originalExecutable becomes userExecutable, and executable is
      // kept as a launcher only when it differs, so equal paths mean no launcher type is read.
      return TerminalProcessAugmentation(project, lifetime, originalExecutable, if (executable == originalExecutable) null else executable)
    }
  }

  /**
   * Detection runs eagerly on the IO dispatcher and is cancelled together with the lifetime.
   */
  private val userExecutableType = lifetime.async(Dispatchers.IO) { ExecutableFileUtil.readType(userExecutable) }

  private val launcherExecutableType = launcherExecutable?.let { lifetime.async(Dispatchers.IO) { ExecutableFileUtil.readType(it) } }

  /**
   * On the dispatch thread the wait runs under a modal progress dialog with the bundle message; on
   * other threads it runs as a cancellable blocking wait.
   */
  private fun getValueBlocking(
    value: Deferred<ExecutableType>
  ): ExecutableType = if (application.isDispatchThread) {
    runWithModalProgressBlocking(project, RiderRunBundle.message("run-configuration.terminal.detecting-executable-kind")) {
      value.await()
    }
  }
  else {
    runBlockingMaybeCancellable { value.await() }
  }

  private val userExecutableTypeBlocking: ExecutableType
    get() = getValueBlocking(userExecutableType)

  private val launcherExecutableTypeBlocking: ExecutableType?
    get() = launcherExecutableType?.let { getValueBlocking(it) }


  /**
   * A Console executable gets BLOCKING reads, and every other type gets NON_BLOCKING.
   */
  fun streamReadingPolicy(): BaseDataReader.SleepingPolicy = when (userExecutableTypeBlocking) {
    ExecutableType.Console -> BaseDataReader.SleepingPolicy.BLOCKING
    else -> BaseDataReader.SleepingPolicy.NON_BLOCKING
  }

  /**
   * The launcher type takes precedence when one exists, and only a Console type allows a soft
   * kill.
   */
  fun shouldKillProcessSoftly(): Boolean = when (launcherExecutableTypeBlocking ?: userExecutableTypeBlocking) {
    ExecutableType.Console -> true
    else -> false
  }
}
