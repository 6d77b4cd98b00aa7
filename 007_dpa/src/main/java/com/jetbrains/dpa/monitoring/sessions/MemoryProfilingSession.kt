/*
 * Runs one memory-profiling pass on a .NET process and delivers the resulting snapshot, either to
 * the dotMemory tool window or as a file opened in the OS. start must be called on the event
 * dispatch thread; it shows the tool window if one exists and launches an IO coroutine that runs
 * the profiler. When a snapshot path comes back, it hops back to the EDT to import or reveal it.
 * The profilingJob field is the only shared state: isUnderProfiling reads it, and start refuses to
 * run while it is active.
 */
package com.jetbrains.dpa.monitoring.sessions

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.dpa.monitoring.services.NotificationService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfiler
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilerRunner
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.ProfiledProcessInfo
import com.jetbrains.rider.model.dotMemoryHost
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class MemoryProfilingSession(
    private val lifetime: Lifetime,
    private val project: Project,
    private val pid: Int,
    private val processName: String?
) {
    /**
     * Volatile so that the job written by start on the EDT is seen by readers on any thread.
     */
    @Volatile
    private var profilingJob: Job? = null
    /**
     * A null job (never started) yields false, because null == false is false.
     */
    fun isUnderProfiling() = profilingJob?.isCompleted == false

    companion object {
        private val logger = Logger.getInstance(MemoryProfilingSession::class.java)
    }

    fun start() {
        logger.trace("start pid:$pid")
        ThreadingAssertions.assertEventDispatchThread()
        // A finished job allows a new start. A running one makes require throw
        // IllegalArgumentException.
        require(!isUnderProfiling()){ "is already under profiling"}
        val dpaToolWindow = ToolWindowManager.getInstance(project).getToolWindow("dotMemory")
        // Chooses the delivery path below and is also passed on to the runner.
        val noDpaToolWindow = dpaToolWindow == null
        dpaToolWindow?.show()
        profilingJob =
            lifetime.launch(Dispatchers.IO) {
                val snapshotPath = try {
                    DotnetSelfProfilerRunner.startProfiling(
                        ProfiledProcessInfo(processName ?: "noname", pid),
                        DotnetSelfProfiler.SnapshotKind.Memory,
                        MutableStateFlow(project),
                        null,
                        noDpaToolWindow
                    ) {  }
                } catch (e: Throwable) {
                    // Any failure from the runner only notifies the user and ends this job with no
                    // snapshot.
                    NotificationService.getInstance(project).notifyProfilingError()
                    return@launch
                }
                // A null path means no snapshot, so nothing is opened or imported.
                snapshotPath?.let { file ->
                    lifetime.launch(Dispatchers.EDT) {
                        if (noDpaToolWindow) {
                            RevealFileAction.openFile(snapshotPath)
                        } else {
                            val dotMemoryHostModel = project.solution.dotMemoryHost
                            if (dotMemoryHostModel.appStarted.valueOrNull == true) {
                                logger.trace("memorySnapshot import pid:$pid")
                                dotMemoryHostModel.importWorkspace.fire(file.path)
                            } else {
                                // dotMemory app not started yet: import the snapshot once it is
                                logger.trace("waiting for dotMemoryHost.modelConnected pid:$pid")
                                // adviseUntil keeps listening until the handler returns true or
                                // the lifetime ends, so the import fires once, on the first true
                                // value.
                                dotMemoryHostModel.appStarted.adviseUntil(lifetime) {
                                    if (it) {
                                        logger.trace("memorySnapshot import pid:$pid snapshotPath")
                                        dotMemoryHostModel.importWorkspace.fire(file.path)
                                    }
                                    it
                                }
                            }
                        }
                    }
                }
            }
    }
}
