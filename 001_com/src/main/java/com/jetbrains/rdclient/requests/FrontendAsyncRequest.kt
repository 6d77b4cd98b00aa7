package com.jetbrains.rdclient.requests

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.printToString
import kotlinx.coroutines.CompletableDeferred

/**
 * Where a request is in the queue. A reverted request was undone locally for a rebase and waits to
 * be redone; a cancelled one will not be redone, but an executing one still waits for its response.
 */
enum class RequestStatus {
  PENDING, EXECUTING, COMPLETED,
  REVERTED_PENDING, REVERTED_EXECUTING,
  CANCELLED_PENDING, CANCELLED_EXECUTING, CANCELLED_COMPLETED;

  fun isExecuting(): Boolean = this == EXECUTING || this == REVERTED_EXECUTING || this == CANCELLED_EXECUTING

  fun isPending(): Boolean = this == PENDING || this == REVERTED_PENDING

  val isCompleted: Boolean get() = this == COMPLETED || this == CANCELLED_COMPLETED

  val isReverted: Boolean get() = this == REVERTED_PENDING || this == REVERTED_EXECUTING

  fun revert(): RequestStatus = when (this) {
    PENDING -> REVERTED_PENDING
    EXECUTING -> REVERTED_EXECUTING
    else -> error("Cannot revert a request in status $this")
  }

  fun undoRevert(): RequestStatus = when (this) {
    REVERTED_PENDING -> PENDING
    REVERTED_EXECUTING -> EXECUTING
    else -> error("Request in status $this was not reverted")
  }

  fun cancel(): RequestStatus = when (this) {
    PENDING, REVERTED_PENDING -> CANCELLED_PENDING
    EXECUTING, REVERTED_EXECUTING -> CANCELLED_EXECUTING
    else -> this
  }
}

/** How a patch item is being applied: for the first time, undone, redone, or softly (versions only moved). */
enum class PatchItemOperationType { Perform, Rollback, Redo, SoftPerform, SoftRollback, SoftRedo }

enum class ActionType { USER_ACTION, DOCUMENT_SYNC_RECOVERY }

abstract class FrontendAsyncRequest : IPrintable {
  var id: Long = -1
  var submissionTime: Long = 0
  var retryCounter: Int = 0
  val clientId: ClientId = ClientId.current

  private val completion = CompletableDeferred<Unit>()
  private val alsoCompleted = ArrayList<FrontendAsyncRequest>()

  var status: RequestStatus = RequestStatus.PENDING
    set(value) {
      field = value
      when (value) {
        RequestStatus.COMPLETED -> complete(null)
        RequestStatus.CANCELLED_COMPLETED -> complete(kotlinx.coroutines.CancellationException("$this was cancelled"))
        else -> {}
      }
    }

  private fun complete(cancelled: kotlinx.coroutines.CancellationException?) {
    if (cancelled == null) completion.complete(Unit) else completion.cancel(cancelled)
    alsoCompleted.forEach { if (it !== this) it.status = status }
  }

  abstract fun createModel(): RdRequest

  open fun debugDescription(): String = javaClass.simpleName

  open fun conflictWith(other: RdPatch): Boolean = false

  open fun undo(rebaseSession: FrontendRebaseSession) {}

  open fun redo(rebaseSession: FrontendRebaseSession): Boolean = true

  open fun tryMergeWith(other: FrontendAsyncRequest): FrontendAsyncRequest? = null

  open val isBatchingAllowed: Boolean get() = true

  fun alsoComplete(other: FrontendAsyncRequest) {
    if (other !== this) alsoCompleted += other
  }

  suspend fun await() = completion.await()

  fun assertClientId() {
    com.intellij.codeWithMe.assertClientIdConsistency(clientId, "FrontendAsyncRequest.clientId")
  }

  override fun print(printer: PrettyPrinter) {
    printer.print("#$id [$status] ${debugDescription()}")
  }

  override fun toString(): String = "${javaClass.simpleName}#$id[$status]"
}

class FrontendApplyPatchRequest(patch: RdPatch, session: ClientAppSession, resetUndoHistoryToken: com.intellij.openapi.command.impl.ResetUndoHistoryToken? = null)
  : FrontendAsyncRequestWithImmediateResult(session, patch, resetUndoHistoryToken) {
  override fun createModel(): RdRequest = com.jetbrains.rd.ide.model.RdApplyPatchRequest(patch ?: error("patch is null"))
  override fun debugDescription(): String = "Apply patch ${patch.printToString()}"
}

interface FrontendAsyncRequestListener {
  fun requestSubmitted(session: ClientAppSession, request: FrontendAsyncRequest) {}
  fun requestsSent(session: ClientAppSession, requests: List<FrontendAsyncRequest>) {}
  fun requestCompleted(session: ClientAppSession, request: FrontendAsyncRequest, response: RdResponse) {}
  fun responsesExecuted(session: ClientAppSession, responses: List<RdResponse>) {}
  fun problemOccurred(session: ClientAppSession, throwable: Throwable) {}

  companion object {
    @JvmField
    val TOPIC: Topic<FrontendAsyncRequestListener> = Topic("FrontendAsyncRequestListener", FrontendAsyncRequestListener::class.java)
  }
}

/** How the executor behaves; an application service that a test or another part may replace. */
open class FrontendAsyncRequestExecutorBehaviour {
  open fun supportBatching(): Boolean = true

  companion object {
    fun getInstance(): FrontendAsyncRequestExecutorBehaviour = service()
  }
}

interface FrontendSpeculativeRequestRecordingListener {
  fun recordingStarted(session: ClientAppSession)
  fun recordingFinished(session: ClientAppSession)

  companion object : FrontendSpeculativeRequestRecordingListener {
    @JvmField
    val EP: ExtensionPointName<FrontendSpeculativeRequestRecordingListener> =
      ExtensionPointName("com.intellij.rdclient.speculativeRequestRecordingListener")

    override fun recordingStarted(session: ClientAppSession) = EP.extensionList.forEach { it.recordingStarted(session) }
    override fun recordingFinished(session: ClientAppSession) = EP.extensionList.forEach { it.recordingFinished(session) }
  }
}

inline fun Logger.traceIfEnabled(message: () -> String) {
  if (isTraceEnabled) trace(message())
}
