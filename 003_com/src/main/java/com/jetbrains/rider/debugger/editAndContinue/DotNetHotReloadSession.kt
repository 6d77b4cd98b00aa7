/*
 * Runs a .NET hot reload session: it connects to the Roslyn-hosted hot reload manager, keeps each
 * attached process in a reactive map keyed by process id, and records document edits made while
 * the session lives. Everything hangs off the session lifetime `def`, and a failure status from
 * the manager terminates the whole session. The addProcess overloads wait until a process leaves
 * Initializing before or after registering it, and `ready` is recomputed from every registered
 * process's state. applyHotReloadChanges builds deltas for all processes in parallel, applies the
 * successful ones, then processes changed files; changesApplied resets the tracked edits
 * afterwards on the EDT.
 */
package com.jetbrains.rider.debugger.editAndContinue

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SingleAlarm
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.framework.util.nextValue
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.usingNested
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.ViewableSet
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.components.FrontendDaemonHost
import com.jetbrains.rider.debugger.dialogs.RiderHotReloadNotifier
import com.jetbrains.rider.debugger.editAndContinue.web.WebRuntimeHotReloadProcess
import com.jetbrains.rider.document.getFirstEditor
import com.jetbrains.rider.model.BackendHotReloadManagerModel
import com.jetbrains.rider.model.Status
import com.jetbrains.rider.roslyn.RoslynHost
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * One hot reload session per `def`; terminating `def` ends the manager binding, all process
 * entries and document tracking.
 */
class DotNetHotReloadSession(private val def: LifetimeDefinition, val project: Project) {

    /**
     * Keyed by process id; each entry is removed when the lifetime passed to addUnique ends, which
     * in turn requests a daemon restart.
     */
    val processes = ViewableMap<Int, DynamicHotReloadProcess>()
    /**
     * Null until the manager reports Ready, and set back to null when that Ready status is
     * replaced or the session ends.
     */
    val hotReloadManager = Property<BackendHotReloadManagerModel?>(null)
    /**
     * Restarts the backend daemon on the EDT 200 ms after the last request; repeated requests
     * inside that window collapse into one restart.
     */
    val invalidateDaemonAlarm: SingleAlarm

    private val editorNotifier = RiderHotReloadNotifier(def)
    /**
     * Set by every tracked document edit and cleared only by changesApplied.
     */
    var isAnyDocumentChanged = false
        private set
    var trackedChanges = ViewableSet<DocumentChange>()

    val protocol: IProtocol

    val ready: IOptPropertyView<Boolean>

    var hideNotifications = false

    /**
     * Any call to buildDelta on this object throws IllegalStateException.
     */
    object DummyService : DotNetHotReloadService() {
        override suspend fun buildDelta(lifetime: Lifetime): HotReloadBuildDeltaResultPerProcess =
            throw IllegalStateException()
    }

    init {
        val roslynHost = RoslynHost.getInstance(project)
        protocol = roslynHost.model.protocolOrThrow

        // The alarm is owned by a project-nested lifetime rather than `def`, so the request queued
        // when `def` terminates can still fire; the alarm body then terminates `ld` once the
        // session is dead.
        val ld = project.defineNestedLifetime()
        invalidateDaemonAlarm = SingleAlarm.singleEdtAlarm(
            200,
            ld.createNestedDisposable(),
            {
                FrontendDaemonHost.getInstance(project).restart(DaemonKind.Backend)
                if (!this@DotNetHotReloadSession.def.isAlive)
                    ld.terminate()
            }
        )
        // A final restart is requested on termination so the backend daemon runs again after the
        // session ends.
        def.onTermination { invalidateDaemonAlarm.cancelAndRequest() }

        val ready = OptProperty<Boolean>()
        this.ready = ready
        // Subscribers see false once the session is over, whatever the last computed value was.
        def.onTermination { ready.set(false) }

        // The manager model lives for `def`, and its status view opens a new lifetime `lf` for
        // each status value.
        val model = roslynHost.createHotReloadManager(def)
        model.status.view(def) { lf, s ->
            when (s) {
                Status.CouldNotStart -> {
                    logger.debug("roslyn hot reload session could not start")
                    def.terminate()
                }
                Status.UnexpectedExited -> {
                    logger.error("roslyn hot reload session unexpectedly exited")
                    def.terminate()
                }
                Status.NotAlive -> {
                    logger.error("roslyn hot reload session not alive")
                    def.terminate()
                }
                Status.Ready -> {
                    // Tying the manager to `lf` means it is published only while the status stays
                    // Ready.
                    lf.bracket({
                        logger.debug("Hot reload manager is ready")
                        this.hotReloadManager.set(model)
                    }, {
                        logger.debug("Hot reload manager is terminated")
                        this.hotReloadManager.set(null)
                    })

                    // Shared by all process state views: each state value opens a bracket (+1) and
                    // its replacement or the process's removal closes it (-1). With two processes,
                    // the first reaching Ready gives counter 1 of size 2, so false; the second
                    // gives 2 of 2, true unless its state is Initializing.
                    var counter = 0
                    this.processes.view(this.def) { procLf, _, process ->
                        process.state.view(procLf) { readyLf, state ->
                            readyLf.bracketIfAlive(
                                {
                                    counter++
                                    ready.set(counter == this.processes.size && state != ProcessState.Initializing)
                                }, {
                                    counter--
                                    ready.set(counter == this.processes.size)
                                })
                        }
                        procLf.onTermination {
                            invalidateDaemonAlarm.cancelAndRequest()
                        }
                    }
                }
            }
        }

        project.adviseDocumentChanges(def, this)
    }

    val sessionLifetime: Lifetime
        get() = def.lifetime

    /**
     * Must run on the EDT; called after changes have been applied so new edits start a fresh
     * tracking round.
     */
    fun changesApplied() {
        ThreadingAssertions.assertEventDispatchThread()
        isAnyDocumentChanged = false
        trackedChanges.clear()
        editorNotifier.hide()
    }

    suspend fun addProcess(sourceLifetime: Lifetime, process: DotNetRunHotReloadProcess) {
        ThreadingAssertions.assertEventDispatchThread()
        // The process is tracked only while both the session and the caller's lifetime are alive.
        val mainLifetime = sessionLifetime.intersect(sourceLifetime)

        val hotReloadProcess = DynamicHotReloadProcess.create(
            project,
            mainLifetime,
            protocol.scheduler,
            process,
            hotReloadManager)

        // Suspends until the process reports a state other than Initializing, so the process id
        // can be read afterwards.
        hotReloadProcess.state.nextValue(mainLifetime) { it != ProcessState.Initializing }
        val pid = hotReloadProcess.getProcessId()

        // Without a pid the process is never added to the map, though it still runs under
        // mainLifetime.
        if (pid == null) {
            logger.info("Process id not defined, pipe name: ${process.pipeName}")
            return
        }
        processes.addUnique(mainLifetime, pid, hotReloadProcess)
        logger.info("end add process to map. process count: ${processes.size}")
    }

    /**
     * Same flow as the run-process overload; only the pipe name used for logging comes from the
     * server process.
     */
    suspend fun addProcess(sourceLifetime: Lifetime, process: WebRuntimeHotReloadProcess) {
        ThreadingAssertions.assertEventDispatchThread()
        val mainLifetime = sessionLifetime.intersect(sourceLifetime)

        val hotReloadProcess = DynamicHotReloadProcess.create(
            project,
            mainLifetime,
            protocol.scheduler,
            process,
            hotReloadManager)

        hotReloadProcess.state.nextValue(mainLifetime) { it != ProcessState.Initializing }
        val pid = hotReloadProcess.getProcessId()

        if (pid == null) {
            logger.info("Process id not defined, pipe name: ${process.serverProcess.pipeName}")
            return
        }
        processes.addUnique(mainLifetime, pid, hotReloadProcess)
        logger.info("end add process to map. process count: ${processes.size}")
    }

    /**
     * A debug process already knows its pid, so an existing entry for that pid is overridden with
     * the debug wrapper instead of adding a second one; the wait for a non-Initializing state
     * happens after registration.
     */
    suspend fun addProcess(sourceLifetime: Lifetime, process: DotNetDebugProcessWrapper) {
        ThreadingAssertions.assertEventDispatchThread()
        val mainLifetime = sessionLifetime.intersect(sourceLifetime)

        val pid = process.pid
        val dynamicHotReloadProcess = processes[pid]?.also { it.override(mainLifetime, process) }
            ?: DynamicHotReloadProcess.create(project, mainLifetime, protocol.scheduler, process, hotReloadManager).also {
                processes.addUnique(mainLifetime, pid, it)
            }

        dynamicHotReloadProcess.state.nextValue(mainLifetime) { it != ProcessState.Initializing }
    }

    /**
     * Results are checked in order: build failure, apply failure, file processing failure, then no
     * changes, otherwise success.
     */
    suspend fun applyHotReloadChanges(): HotReloadApplyResult = coroutineScope {
        // The nested definition ends when this block returns, which also ends every per-process
        // lifetime created below.
        this@DotNetHotReloadSession.def.usingNested { sessionLifetimeDef ->
            val sessionLifetime = sessionLifetimeDef.lifetime
            val buildResultsPerProcess = processes.values.map { process ->
                async {
                    val lifetime = sessionLifetime.createNested()
                    ProcessDelta(process.getProcessId(), lifetime, process.buildDelta(lifetime.lifetime))
                }
            }.awaitAll()

            // Any failed build aborts before anything is applied, with diagnostics merged across
            // processes and deduplicated.
            val buildFailed = buildResultsPerProcess.filter { it.buildResult.result.kind == HotReloadBuildDeltaKind.Failed }
            if (buildFailed.isNotEmpty())
                return@coroutineScope HotReloadApplyResult.buildFailed(buildFailed.flatMap { it.buildResult.result.diagnostics }.distinct())

            // True only when every process returned NoChanges, including when there are no
            // processes at all; then the apply step is skipped.
            val noChanges = buildResultsPerProcess.all { it.buildResult.result.kind == HotReloadBuildDeltaKind.NoChanges }
            if (!noChanges) {
                // Only Succeeded deltas are sent; results of any other kind are not applied.
                val applyResultsPerProcess = buildResultsPerProcess.filter { it.buildResult.result.kind == HotReloadBuildDeltaKind.Succeeded }.map {
                    async { applyResults(it) }
                }.awaitAll()

                val applyFailed = applyResultsPerProcess.filter { it.second.kind == HotReloadApplyResultKind.Failed }
                if (applyFailed.isNotEmpty())
                    return@coroutineScope HotReloadApplyResult.failed(
                        applyFailed.flatMap { it.second.diagnostics },
                        applyFailed.map { it.first })
            }

            // Snapshot of the edits so later document changes do not alter this pass.
            val changes = trackedChanges.toList()
            val originalContentsPerProcess = buildResultsPerProcess.map {
                // A process with no id, or no longer in the map, yields null, so processFiles is
                // skipped and it counts as neither failed nor succeeded.
                val process = it.processId?.let { id -> processes[id] }
                Pair(it.processId, process?.collectFiles(it.buildResult, changes, sessionLifetime))
            }

            val processedFiles = originalContentsPerProcess.map { Pair(it.first, it.second?.processFiles()) }

            val processFailed = processedFiles.filter { it.second is HotReloadFileProcessingResult.Failed }
            if (processFailed.isNotEmpty()) {
                // The set removes duplicate id/result pairs before diagnostics and process ids are
                // collected.
                val diagnostics = processFailed.map { Pair(it.first, it.second as HotReloadFileProcessingResult.Failed) }
                    .toSet()
                return@coroutineScope HotReloadApplyResult.failed(diagnostics.flatMap { it.second.diagnostics }, diagnostics.map { it.first })
            }

            // All deltas have no changes, but also no emit result
            if (noChanges && !processedFiles.any { it.second is HotReloadFileProcessingResult.Succeeded })
                // For example, two processes both building NoChanges whose file processing returns
                // nothing Succeeded report noChanges; a single Succeeded file result turns this
                // into success.
                return@coroutineScope HotReloadApplyResult.noChanges

            return@coroutineScope HotReloadApplyResult.success
        }
    }

    private fun Project.adviseDocumentChanges(
        lifetime: Lifetime,
        session: DotNetHotReloadSession
    ) {
        // Runs for every document edit the hot reload listener reports while `lifetime` lives.
        val notifyChange = fun(change: DocumentChange) {
            // While notifications are hidden the edit is not tracked at all, not just left
            // unshown.
            if (hideNotifications)
                return

            ThreadingAssertions.assertEventDispatchThread()
            isAnyDocumentChanged = true
            trackedChanges.add(change)

            // Falls back to any editor of the document; without one the edit is still recorded but
            // no notification is shown.
            val editor = change.document.getFirstEditor(this@adviseDocumentChanges)
                ?: EditorFactory.getInstance().getEditors(change.document).firstOrNull()
                ?: return
            // The flag is true only when at least one process was started from a debug process
            // wrapper.
            editorNotifier.showNotificationIfNeeded(editor, processes.isNotEmpty() && processes.values.any { it.initProcess is DotNetDebugProcessWrapper}, session)
        }

        adviseOnDocumentChangeForEnC(this, lifetime, notifyChange)
    }

    /**
     * Throws IllegalArgumentException for documents not backed by a file.
     */
    private fun getFileForDocument(document: Document): VirtualFile {
        return FileDocumentManager.getInstance().getFile(document)
            ?: throw IllegalArgumentException("Can't get file from a document $document")
    }

    companion object {
        private val logger = Logger.getInstance(DotNetHotReloadSession::class.java)
    }

    /**
     * Initializing is the state the addProcess overloads wait to leave and the state that keeps
     * `ready` false.
     */
    enum class ProcessState {
        Ready, Initializing, Failed, Finished
    }
}
