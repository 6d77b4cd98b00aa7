/*
 * Runs one .NET self-profiling session for a process and then opens the snapshot it produces.
 * start launches the runner on the IO dispatcher and hands it a callback that parks on a job until
 * stop() cancels it, which ends recording. Listeners learn of state changes through
 * onStateChanged, which fires on the EDT after start, once stopping becomes possible, when the
 * wait ends and when the runner returns. start must be called on the EDT while no profiling runs,
 * and stop only after the callback has created its job.
 */
package com.jetbrains.dpa.monitoring.sessions

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.dpa.monitoring.services.NotificationService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfiler
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilerRunner
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.ProfiledProcessInfo
import com.jetbrains.rider.model.OpenSnapshotArgs
import com.jetbrains.rider.model.PerformanceProfilingMode
import com.jetbrains.rider.model.dotTraceHost
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch as launchScope

class PerformanceProfilingSession(
  private val lifetime: Lifetime,
  private val project: Project,
  private val pid: Int,
  private val processName: String?,
  private val applicationKind: IProperty<Session.ApplicationKind>,
) {

  companion object {
    private val logger = logger<PerformanceProfilingSession>()
  }

  /**
   * Covers the whole run, so isUnderProfiling is true only while this job exists and has not
   * completed.
   */
  private var profilingJob: Job? = null
  /**
   * Set inside the runner's callback, so canStop stays false until the runner invokes it and turns
   * false again once the wait ends.
   */
  private var waitForStopJob: Job? = null
  val onStateChanged: ISignal<Unit> = Signal()

  fun isUnderProfiling(): Boolean {
    return profilingJob?.isCompleted == false
  }

  val canStop: Boolean
    get() = waitForStopJob?.isCompleted == false

  fun start(mode: PerformanceProfilingMode) {
    logger.trace("start isUnderProfiling:${isUnderProfiling()} pid:$pid mode:$mode")
    ThreadingAssertions.assertEventDispatchThread()
    require(!isUnderProfiling()) { "is already under profiling" }
    // Whether this tool window exists decides both the noDotTrace flag passed to the runner and
    // whether the snapshot is later revealed as a file or opened in the tool window.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("dotTrace Profiler")
    val noDotTrace = toolWindow == null
    profilingJob = lifetime.launch(Dispatchers.IO) {
      val snapshotKind = when (mode) {
        PerformanceProfilingMode.Timeline -> DotnetSelfProfiler.SnapshotKind.Timeline
        PerformanceProfilingMode.Sampling -> DotnetSelfProfiler.SnapshotKind.Sampling
      }
      val name = processName ?: "noname"
      // Any Throwable from the runner, including a cancellation, leads to an error notification
      // and skips both the final state fire and snapshot handling.
      val snapshotPath = try {
        DotnetSelfProfilerRunner.startProfiling(
          ProfiledProcessInfo(name, pid),
          snapshotKind,
          MutableStateFlow(project),
          null,
          noDotTrace,
          applicationKind.value == Session.ApplicationKind.Native,
        ) {
          logger.trace("waitForStop pid:$pid mode:$mode")
          try {
            // Joining this job suspends the callback until stop() cancels it.
            val job = launchScope {
              // Stays active until stop() cancels it
              awaitCancellation()
            }
            waitForStopJob = job
            lifetime.launch(Dispatchers.EDT) {
              onStateChanged.fire(Unit)
            }
            job.join()
          }
          finally {
            // Runs on cancellation as well, so listeners see canStop turn false.
            lifetime.launch(Dispatchers.EDT) {
              onStateChanged.fire(Unit)
            }
            logger.trace("waitForStop done pid:$pid mode:$mode")
          }
        }
      }
      catch (_: Throwable) {
        NotificationService.getInstance(project).notifyProfilingError()
        return@launch
      }
      lifetime.launch(Dispatchers.EDT) {
        onStateChanged.fire(Unit)
      }
      logger.trace("onSnapshotPath pid:$pid path:${snapshotPath}")
      // A null path means no snapshot was produced, so nothing is opened.
      if (snapshotPath != null) {
        lifetime.launch(Dispatchers.EDT) {
          if (toolWindow == null) {
            RevealFileAction.openFile(snapshotPath)
          }
          else {
            val result = project.solution.dotTraceHost.openSnapshot.start(lifetime, OpenSnapshotArgs(snapshotPath.path, name)).result
            // The tool window is shown once, after the host reports the result of the open
            // request.
            result.adviseOnce(lifetime) {
              logger.trace("openSnapshot pid:$pid result:$snapshotPath")
              toolWindow.show()
            }
          }
        }
      }
    }
    // Fired synchronously on the EDT, so listeners see isUnderProfiling as true as soon as start
    // returns.
    onStateChanged.fire(Unit)
  }

  fun stop() {
    logger.trace("stop isUnderProfiling:${isUnderProfiling()} pid:$pid")
    // This check runs only with JVM assertions enabled; otherwise, calling stop before the job
    // exists does nothing because of the safe call.
    assert(waitForStopJob != null) { "Session for $pid is not started or finished" }
    waitForStopJob?.cancel()
  }
}
