package com.jetbrains.rider.debugger.editAndContinue

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.model.BackendHotReloadManagerModel
import com.jetbrains.rider.model.BackendHotReloadSessionModel
import com.jetbrains.rider.model.BackendRuntimeHotReloadService
import com.jetbrains.rider.model.HotReloadAgentConnectionState

/** The hot reload service of a process run without the debugger: the backend builds and applies its deltas. */
open class RuntimeHotReloadService(val backendService: BackendRuntimeHotReloadService) : DotNetHotReloadService() {
    suspend fun buildRuntimeDelta(lifetime: Lifetime): RuntimeBuildDeltaResult {
        val result = backendService.buildDelta.startSuspending(lifetime, Unit)
        return object : RuntimeBuildDeltaResult(HotReloadBuildDeltaKind.valueOf(result.kind.name), result.diagnostics, result.buildId) {
            override suspend fun applyChanges(): HotReloadApplyResult {
                if (kind != HotReloadBuildDeltaKind.Succeeded) return super.applyChanges()
                val errors = backendService.applyDelta.startSuspending(lifetime, result.buildId)
                return if (errors.isEmpty()) HotReloadApplyResult.success else HotReloadApplyResult.failed(errors)
            }
        }
    }

    override suspend fun buildDelta(lifetime: Lifetime): HotReloadBuildDeltaResultPerProcess {
        val result = buildRuntimeDelta(lifetime)
        return object : HotReloadBuildDeltaResultPerProcess(result) {
            override suspend fun doApplyChanges(buildId: Int): HotReloadApplyResult = result.applyChanges()
        }
    }
}

class PrepareRuntimeHotReloadResult(override val processId: Int,
                                    override val connectionState: HotReloadAgentConnectionState,
                                    private val backendService: BackendRuntimeHotReloadService) : DotNetPrepareHotReloadResult {
    override suspend fun startService(lifetime: Lifetime, scheduler: IScheduler): RuntimeHotReloadService = RuntimeHotReloadService(backendService)
}

/** A process started by a run (not a debug) configuration, reached through the hot reload agent's pipe. */
open class DotNetRunHotReloadProcess(val pipeName: String, override val lifetime: Lifetime) : DotNetHotReloadProcessBase() {
    override suspend fun prepareHotReload(lifetime: Lifetime, model: BackendHotReloadSessionModel, scheduler: IScheduler): PrepareRuntimeHotReloadResult {
        val prepared = model.prepareRuntimeProcess.startSuspending(lifetime, pipeName)
        return PrepareRuntimeHotReloadResult(prepared.processId, prepared.connectionState, prepared.service)
    }
}

/** The hot reload service of a debugged process: the debugger worker applies its deltas. */
open class DotNetDebugHotReloadService(val service: BackendRuntimeHotReloadService, private val debugProcess: DotNetDebugProcess) : RuntimeHotReloadService(service)

open class DotNetDebugProcessWrapper(val debugProcess: DotNetDebugProcess, val pid: Int) : DotNetHotReloadProcessBase() {
    override val lifetime: Lifetime get() = debugProcess.sessionLifetime

    override suspend fun prepareHotReload(lifetime: Lifetime, model: BackendHotReloadSessionModel, scheduler: IScheduler): DotNetPrepareHotReloadResult {
        val prepared = model.prepareDebugProcess.startSuspending(lifetime, pid)
        val process = debugProcess
        return object : DotNetPrepareHotReloadResult {
            override val processId: Int get() = pid
            override val connectionState: HotReloadAgentConnectionState get() = prepared.connectionState
            override suspend fun startService(lifetime: Lifetime, scheduler: IScheduler): DotNetHotReloadService =
                DotNetDebugHotReloadService(prepared.service, process)
        }
    }
}

/**
 * A process of a hot reload session: prepares itself once the session's manager is there, and
 * builds deltas through the service it started. The process it was created from may be replaced
 * (a debug session that attaches to a running process).
 */
class DynamicHotReloadProcess private constructor(
    private val project: Project,
    private val scheduler: IScheduler,
    initProcess: DotNetHotReloadProcessBase,
) {
    var initProcess: DotNetHotReloadProcessBase = initProcess
        private set
    private val stateProperty = Property(DotNetHotReloadSession.ProcessState.Initializing)
    val state: IPropertyView<DotNetHotReloadSession.ProcessState> get() = stateProperty
    private var prepared: DotNetPrepareHotReloadResult? = null
    private var service: DotNetHotReloadService? = null
    private var model: BackendHotReloadSessionModel? = null

    fun getProcessId(): Int? = prepared?.processId

    /** Takes [process] in place of the current one and prepares it in the session's model; without a model it fails. */
    suspend fun override(lifetime: Lifetime, process: DotNetHotReloadProcessBase) {
        initProcess = process
        prepared = null
        service = null
        stateProperty.set(DotNetHotReloadSession.ProcessState.Initializing)
        lifetime.onTermination { stateProperty.set(DotNetHotReloadSession.ProcessState.Finished) }
        model?.let { start(lifetime, it) } ?: stateProperty.set(DotNetHotReloadSession.ProcessState.Failed)
    }

    private suspend fun start(lifetime: Lifetime, model: BackendHotReloadSessionModel) {
        this.model = model
        try {
            val result = initProcess.prepareHotReload(lifetime, model, scheduler)
            prepared = result
            service = result.startService(lifetime, scheduler)
            stateProperty.set(DotNetHotReloadSession.ProcessState.Ready)
        }
        catch (e: java.util.concurrent.CancellationException) {
            throw e
        }
        catch (e: Throwable) {
            stateProperty.set(DotNetHotReloadSession.ProcessState.Failed)
        }
    }

    suspend fun buildDelta(lifetime: Lifetime): HotReloadBuildDeltaResultPerProcess =
        (service ?: DotNetHotReloadSession.DummyService).buildDelta(lifetime)

    suspend fun collectFiles(buildResult: HotReloadBuildDeltaResultPerProcess, changes: List<DocumentChange>, lifetime: Lifetime): HotReloadFilesCollectionResult =
        service?.collectFiles(buildResult, changes, lifetime) ?: HotReloadFilesCollectionResult.empty()

    companion object {
        suspend fun create(project: Project,
                           lifetime: Lifetime,
                           scheduler: IScheduler,
                           process: DotNetHotReloadProcessBase,
                           manager: Property<BackendHotReloadManagerModel?>): DynamicHotReloadProcess {
            val result = DynamicHotReloadProcess(project, scheduler, process)
            lifetime.onTermination { result.stateProperty.set(DotNetHotReloadSession.ProcessState.Finished) }
            val model = manager.value
            if (model == null) result.stateProperty.set(DotNetHotReloadSession.ProcessState.Failed)
            else result.start(lifetime, model.createSession.startSuspending(lifetime, Unit))
            return result
        }
    }
}

/** Reports every change of a saved file's document while [lifetime] lasts, the way Edit & Continue tracks edits. */
fun adviseOnDocumentChangeForEnC(project: Project, lifetime: Lifetime, onChange: (DocumentChange) -> Unit) {
    EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            if (project.isDisposed) return
            val file = FileDocumentManager.getInstance().getFile(event.document) ?: return
            val type = if (event.oldLength == 0 && event.document.textLength == event.newLength) DocumentChangeType.ADDED else DocumentChangeType.MODIFIED
            onChange(DocumentChange(event.document, file, type))
        }
    }, lifetime.createNestedDisposable())
}
