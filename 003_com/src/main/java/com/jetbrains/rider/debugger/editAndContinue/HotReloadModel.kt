package com.jetbrains.rider.debugger.editAndContinue

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.model.BackendHotReloadSessionModel
import com.jetbrains.rider.model.HotReloadAgentConnectionState

enum class DocumentChangeType { ADDED, MODIFIED }

data class DocumentChange(val document: Document, val file: VirtualFile, val type: DocumentChangeType)

enum class HotReloadBuildDeltaKind { Succeeded, NoChanges, Failed }

enum class HotReloadApplyResultKind { Applied, NoChanges, BuildFailed, Failed, Canceled }

open class RuntimeBuildDeltaResult(val kind: HotReloadBuildDeltaKind, val diagnostics: List<String> = emptyList(), val buildId: Int = 0) {
    val result: RuntimeBuildDeltaResult get() = this

    open suspend fun applyChanges(): HotReloadApplyResult =
        if (kind == HotReloadBuildDeltaKind.Failed) HotReloadApplyResult.buildFailed(diagnostics) else HotReloadApplyResult.success
}

class HotReloadApplyResult(val kind: HotReloadApplyResultKind, val diagnostics: List<String> = emptyList(), val failedProcesses: List<Int?> = emptyList()) {
    companion object {
        val success = HotReloadApplyResult(HotReloadApplyResultKind.Applied)
        val noChanges = HotReloadApplyResult(HotReloadApplyResultKind.NoChanges)
        val canceled = HotReloadApplyResult(HotReloadApplyResultKind.Canceled)
        fun buildFailed(diagnostics: List<String>) = HotReloadApplyResult(HotReloadApplyResultKind.BuildFailed, diagnostics)
        fun failed(diagnostics: List<String>, processIds: List<Int?> = emptyList()) = HotReloadApplyResult(HotReloadApplyResultKind.Failed, diagnostics, processIds)
    }
}

/** A build result of one process; applying it hands the delta to that process once. */
abstract class HotReloadBuildDeltaResultPerProcess(val result: RuntimeBuildDeltaResult) {
    protected abstract suspend fun doApplyChanges(buildId: Int): HotReloadApplyResult

    suspend fun applyChanges(): HotReloadApplyResult = when (result.kind) {
        HotReloadBuildDeltaKind.Failed -> HotReloadApplyResult.buildFailed(result.diagnostics)
        HotReloadBuildDeltaKind.NoChanges -> HotReloadApplyResult.noChanges
        HotReloadBuildDeltaKind.Succeeded -> doApplyChanges(result.buildId)
    }
}

sealed class HotReloadFileProcessingResult {
    object Succeeded : HotReloadFileProcessingResult()
    object NoChanges : HotReloadFileProcessingResult()
    class Failed(val diagnostics: List<String>) : HotReloadFileProcessingResult()
}

/** The changed files that a process takes on its own (outside the compiled delta). */
open class HotReloadFilesCollectionResult(private val documentChanges: List<DocumentChange>) {
    protected open suspend fun doProcessFiles(documentChanges: List<DocumentChange>): HotReloadFileProcessingResult =
        HotReloadFileProcessingResult.NoChanges

    suspend fun processFiles(): HotReloadFileProcessingResult =
        if (documentChanges.isEmpty()) HotReloadFileProcessingResult.NoChanges else doProcessFiles(documentChanges)

    companion object {
        fun empty() = HotReloadFilesCollectionResult(emptyList())
    }
}

abstract class DotNetHotReloadService {
    abstract suspend fun buildDelta(lifetime: Lifetime): HotReloadBuildDeltaResultPerProcess

    open suspend fun collectFiles(buildResult: HotReloadBuildDeltaResultPerProcess,
                                  documentChanges: List<DocumentChange>,
                                  lifetime: Lifetime): HotReloadFilesCollectionResult = HotReloadFilesCollectionResult.empty()
}

interface DotNetPrepareHotReloadResult {
    val processId: Int
    val connectionState: HotReloadAgentConnectionState
    suspend fun startService(lifetime: Lifetime, scheduler: IScheduler): DotNetHotReloadService
}

abstract class DotNetHotReloadProcessBase {
    abstract val lifetime: Lifetime
    abstract suspend fun prepareHotReload(lifetime: Lifetime, model: BackendHotReloadSessionModel, scheduler: IScheduler): DotNetPrepareHotReloadResult
}

class ProcessDelta(val processId: Int?, val lifetime: LifetimeDefinition, val buildResult: HotReloadBuildDeltaResultPerProcess)

/** Applies a built delta; the lifetime of that build ends afterwards. */
suspend fun applyResults(delta: ProcessDelta): Pair<Int?, HotReloadApplyResult> =
    try {
        Pair(delta.processId, delta.buildResult.applyChanges())
    }
    finally {
        delta.lifetime.terminate()
    }
