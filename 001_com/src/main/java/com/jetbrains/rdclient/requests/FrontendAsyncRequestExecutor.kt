/*
 * Keeps a per-session queue of client requests that are applied speculatively on the frontend,
 * sends them to the backend in batches through the request/response protocol model, and reconciles
 * what comes back. submitRequest merges a new request into a still-pending tail, gives it an
 * increasing id, and sends it only when nothing is executing and the backend is bound; otherwise
 * dispatchNextBatch sends it once earlier responses are handled. Responses are matched in queue
 * order against executing requests. A backend patch that differs from the speculative one, an
 * unsolicited backend patch, or a failed retry undoes conflicting queued requests newest first,
 * applies the backend patch, then redoes the reverted requests oldest first. Response and patch
 * handlers run under executionMutex with a re-entrancy flag, and any failure other than
 * cancellation cancels the whole queue and reinitialises every editor.
 */
package com.jetbrains.rdclient.requests

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.assertClientIdConsistency
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.adviseSuspendPreserveClientId
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.platform.util.progress.reportSequentialProgress
import com.intellij.remoteDev.tracing.RequestTelemetryData
import com.intellij.remoteDev.tracing.currentTime
import com.intellij.remoteDev.tracing.currentTimeWithAdjustment
import com.intellij.remoteDev.tracing.rdctTracer
import com.intellij.util.application
import com.intellij.util.SmartList
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.document.DocumentSynchronizerListeners
import com.jetbrains.rd.ide.editor.CaretRestoreHelper
import com.jetbrains.rd.ide.model.DocumentsOperationModel
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequestHolder
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.RdRetryResponse
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.RequestResponseModel
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.requestResponseModel
import com.jetbrains.rd.ide.requests.SpeculativelyEqualsResult
import com.jetbrains.rd.ide.requests.isEqualOrEquivalent
import com.jetbrains.rd.ide.requests.speculativelyEquals
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.tracing.SyncEventsLogger
import com.jetbrains.rd.tracing.remoteContext
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.FrontendBundle
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.rdclient.diagnostics.CaretMovementTracker
import com.jetbrains.rdclient.diagnostics.ConflictTracker
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editorActions.cwm.FrontendEditorActionRequest
import com.jetbrains.rdclient.editors.toEditorOrNull
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.withHandlerContext
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry
import com.jetbrains.rdclient.patches.getEngine
import io.opentelemetry.api.trace.SpanKind
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import kotlinx.coroutines.yield

/**
 * One instance exists per ClientAppSession, registered as a session service; session is used to
 * reach the protocol model, the document listeners and the editor services.
 */
class FrontendAsyncRequestExecutor (val session: ClientAppSession) : LifetimedService() {
  companion object {
    /**
     * Returns the service registered on the given session, so every caller with the same session
     * shares one queue and one id counter.
     */
    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = session.service()

    /**
     * Resolves the project's frontend session and delegates to the session overload, so both
     * overloads return the same executor for that app session.
     */
    @Deprecated("Use an overload with client app session")
    @ApiStatus.ScheduledForRemoval
    @ApiStatus.Internal
    fun getInstance(project: Project): FrontendAsyncRequestExecutor = getInstance(project.getFrontendProjectSession().appSession)

    /**
     * This is the initial forceRebase check. Returning false lets compareSpeculative go on to the
     * real patch comparison.
     */
    private fun noForceRebase(request: FrontendAsyncRequest, patch: RdPatch?): Boolean {
      return false
    }
    /**
     * This is the fallback that restoreForceRebase installs when scoping is broken; it returns the
     * same result as noForceRebase.
     */
    private fun defaultForceRebase(request: FrontendAsyncRequest, patch: RdPatch?) = false
    /**
     * Lives in the companion so the bracket lambda in withForceRebase can write the private
     * forceRebase property.
     */
    private fun setForceRebase(frontendAsyncRequestExecutor: FrontendAsyncRequestExecutor, forceRebaseCheck: (FrontendAsyncRequest, RdPatch?) -> Boolean) {
      frontendAsyncRequestExecutor.forceRebase = forceRebaseCheck
    }
    private fun restoreForceRebase(frontendAsyncRequestExecutor: FrontendAsyncRequestExecutor, forceRebaseCheck: (FrontendAsyncRequest, RdPatch?) -> Boolean, prevForceRebase: (FrontendAsyncRequest, RdPatch?) -> Boolean) {
      // Restores the previous check only when the installed check is still the one this scope set.
      // If a nested or overlapping scope replaced it, an error is logged and the default is
      // installed rather than a possibly stale previous check.
      if (frontendAsyncRequestExecutor.forceRebase == forceRebaseCheck) {
        frontendAsyncRequestExecutor.forceRebase = prevForceRebase
      } else {
        logger.error("forceRebase was changed. Incorrect scoping")
        frontendAsyncRequestExecutor.forceRebase = ::defaultForceRebase
      }
    }

    /**
     * Runs on each backendBound emission. It sets isInitialized, which submitRequest requires
     * before sending anything, and then sends the requests that were queued before binding.
     */
    private fun markInitialized(frontendAsyncRequestExecutor: FrontendAsyncRequestExecutor, it: Boolean) {
      frontendAsyncRequestExecutor.isInitialized = true
      frontendAsyncRequestExecutor.dispatchNextBatch()
    }

    /**
     * These three printers are used as transforms when joining queued requests and responses into
     * trace and assertion messages.
     */
    private fun printRequest(it: FrontendAsyncRequest): CharSequence {
      return it.printToString()
    }

    private fun printResponse(it: RdResponse): CharSequence {
      return it.printToString()
    }

    private fun printRequestForQueue(it: FrontendAsyncRequest): CharSequence {
      return it.printToString()
    }

    /**
     * Every request in the batch must still be PENDING. Each becomes EXECUTING, and its model is
     * wrapped with its queue id so the backend's responses can later be matched by id. All holders
     * go out in one requestsWithTime event, and requestsSent is published afterwards.
     */
    private fun fireRequestsBatch(batch: List<FrontendAsyncRequest>, protocolBatch: SmartList<RdRequestHolder>, executor: FrontendAsyncRequestExecutor, batchMode: Boolean) {
      batch.forEach {
        if (logger.isTraceEnabled) {
          logger.trace("Start executing $it ${if (batchMode) "[batch size: ${batch.size}]" else ""}")
        }
        require(it.status == RequestStatus.PENDING) { "Unexpected status: ${it.status}" }
        it.assertClientId()
        // The status is set before the event is fired, so hasExecutingRequest sees the head as
        // executing and submitRequest keeps later requests queued until this batch's responses
        // arrive.
        it.status = RequestStatus.EXECUTING
        protocolBatch += RdRequestHolder(it.id, it.createModel(), null)
      }

      executor.getRequestModel().requestsWithTime.fire(RdRequests(protocolBatch, currentTime))
      executor.publishRequestsSent(batch)
    }

    /**
     * A response-handling rebase session is registered as a document synchronizer listener only
     * while responses are processed. The finally block removes it even when processing throws,
     * then reports the caret movements and conflicts gathered during the pass.
     */
    private fun handleResponses(executor: FrontendAsyncRequestExecutor, responses: RdResponses) {
      val session = executor.session
      val conflictTracker = ConflictTracker(SyncEventsLogger.RebaseSessionType.RESPONSE_HANDLING)
      val caretMovementTracker = CaretMovementTracker()
      val rebaseSession = FrontendRebaseSession.createEmpty(SyncEventsLogger.RebaseSessionType.RESPONSE_HANDLING, conflictTracker, caretMovementTracker)
      try {
        DocumentSynchronizerListeners.getInstance(session).addListener(rebaseSession)

        // The delta is derived from the backend timestamp on the responses and is passed down to
        // shift the start and end times of the completion spans.
        val delta = RequestTelemetryData(responses.timestamp).delta
        executor.processResponses(responses.responses, rebaseSession, delta)
      } finally {
        DocumentSynchronizerListeners.getInstance(session).removeListener(rebaseSession)
        caretMovementTracker.reportAllMovements(conflictTracker)
        conflictTracker.reportSummary()
      }
    }
  }

  /**
   * Starts at -1, so the first incrementAndGet in submitRequest yields id 0. Each queued request
   * takes the next id, including a merged request that replaces several submitted ones.
   */
  private val _lastQueuedRequest = AtomicLong(-1)
  val lastQueuedRequest get() = _lastQueuedRequest.get()
  /**
   * The head is the oldest request. Batches are taken from the front, completed requests are
   * dropped in dispatchNextBatch, and recoverState clears the queue entirely.
   */
  private val requestsQueue = ArrayDeque<FrontendAsyncRequest>()

  @RequiresEdt
  fun requestQueueItems(): List<FrontendAsyncRequest> {
    return requestsQueue.toList()
  }

  /**
   * Serialises response handling, backend patch handling and any action passed to
   * synchronizeWithPatchEngine, so none of them interleave.
   */
  private val executionMutex = Mutex()
  /**
   * Set only while runGuarded runs a handler. submitRequest rejects requests raised during that
   * time, which keeps the queue from changing while a handler iterates it.
   */
  @Volatile
  private var nestedExecutionGuard = false

  /**
   * Set by recoverState for the duration of recovery. While it is set, processResponses and
   * handleBackendChange drop their input.
   */
  internal var recoveringInProgress = false
  /**
   * When set, the next runGuarded pass throws after its handler finishes, which forces the
   * recovery path. The flag is reset before throwing, so recovery is triggered once.
   */
  internal var triggerRecoveryEditorStates = false


  private val patchHandlerRegistry = FrontendRdPatchHandlerRegistry.getInstance()

  @TestOnly
  interface RebaseListener {
    fun undo(request: FrontendAsyncRequest)

    fun redo()
  }

  @TestOnly
  var rebaseListener: RebaseListener? = null

  /**
   * Binds the session's executor to the request/response model when the extension is created; the
   * extension lifetime bounds all the subscriptions made in bindWithModel.
   */
  class MyModelListener : AppExtListener<DocumentsOperationModel, RequestResponseModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: DocumentsOperationModel, model: RequestResponseModel) {
      getInstance(session).bindWithModel(lifetime, model)
    }
  }

  @ApiStatus.Internal
  @DelicateCoroutinesApi
  @Suppress("SuspendFunctionOnCoroutineScope")
  suspend fun synchronizeWithPatchEngine(action: suspend CoroutineScope.() -> Unit) {
    executionMutex.withLock { coroutineScope(action) }
  }

  /**
   * The document host's protocol subscriptions are ensured before the advises below. Responses and
   * backend patches are handled in suspending callbacks that preserve the client id, and both go
   * through runGuarded.
   */
  private fun bindWithModel(lifetime: Lifetime, model: RequestResponseModel) {
    logger.traceIfEnabled { "[service] FrontendAsyncRequestExecutor\$init called" }
    FrontendDocumentHost.getInstance(session).ensureProtocolSubscriptionsReady()

    model.responsesWithTime.adviseSuspendPreserveClientId(lifetime) { requestsCompleted(it) }
    model.backendPatches.adviseSuspendPreserveClientId(lifetime) { backendChanged(it) }
    model.backendBound.advise(lifetime) { markInitialized(this, it) }
  }

  /**
   * The model is looked up through the session protocol on each call rather than kept in a field.
   */
  private fun getRequestModel(): RequestResponseModel {
    return session.getProtocol().documentsOperationModel.requestResponseModel
  }

  @TestOnly
  fun isRequestQueueEmpty(): Boolean = requestsQueue.isEmpty()

  /**
   * Returns true if more than one request is queued, or if the single head is not yet executing.
   * For example, an empty queue gives false, [EXECUTING] gives false, [PENDING] gives true, and
   * [EXECUTING, PENDING] gives true.
   */
  fun thereArePendingRequests(): Boolean {
    val queueSize = requestsQueue.size
    return queueSize > 1 || requestsQueue.peek()?.status?.let { !it.isExecuting() } == true
  }

  @TestOnly
  fun ensureRequestQueueEmpty() {
    val queueEmpty = isRequestQueueEmpty()
    assert(queueEmpty) {
      "Pending Requests in the queue: ${requestsQueue.size}.\n${
        requestsQueue.joinToString("\n", transform = Companion::printRequest)
      }"
    }
  }

  /**
   * Only the head is checked, because batches are always sent from the front of the queue and the
   * next batch waits until the head's response is handled.
   */
  private val hasExecutingRequest
    get() = requestsQueue.peek()?.status?.isExecuting() ?: false

  /**
   * Stays false until backendBound first fires. Until then, submitRequest only queues requests.
   */
  private var isInitialized = false

  /**
   * Iterates a snapshot and awaits only immediate-result requests that carry a speculative patch
   * and are still pending or executing. A request's CancellationException is caught, so one
   * cancelled request does not stop the wait for the rest.
   */
  suspend fun awaitSpeculativeRequests() {
    logger.traceIfEnabled { "Start awaiting completion of speculative requests..." }

    requestsQueue
      .toList()
      .forEach {
        if (it is FrontendAsyncRequestWithImmediateResult
            && it.patch != null
            && (it.status.isExecuting() || it.status.isPending())) {
          try {
            logger.traceIfEnabled { "Awaiting $it..." }
            it.await()
            logger.traceIfEnabled { "Request awaiting completed for $it" }
          } catch (e: CancellationException) {
            logger.traceIfEnabled { "Request $it was cancelled" }
          }
        }
      }
  }

  /**
   * Queues the request, possibly merging it with the tail, and suspends until request.await()
   * returns.
   */
  suspend fun executeRequest(request: FrontendAsyncRequest) {
    submitRequest(request)
    request.await()
  }

  fun submitRequest(request: FrontendAsyncRequest) {
    // This is a soft assertion: it reports, but does not stop, a request raised while a patch is
    // being recorded.
    getEngine(session).softAssertThereIsNoActivePatch("$request was triggered during another patch recording")

    logger.traceIfEnabled { "Triggered $request" }

    request.assertClientId()
    ThreadingAssertions.assertEventDispatchThread()
    // Requests cannot be raised from inside a response or backend-patch handler; see
    // nestedExecutionGuard.
    require(!nestedExecutionGuard) { "$request was triggered during another response" }

    var actualRequest = request
    actualRequest.submissionTime = System.nanoTime()

    // Repeatedly merges into the queue tail while the tail is a different, still PENDING request.
    // Each success removes the tail, and the merged request takes its place with the tail's older
    // submission time. The loop stops at a tail that is not pending or when tryMergeWith returns
    // null. For example, with tail A pending, submitting B where A.tryMergeWith(B) is AB removes
    // A, and AB is then tried against the new tail.
    while (true) {
      val topRequest = requestsQueue.peekLast()
      if (topRequest != null && topRequest != actualRequest && topRequest.status == RequestStatus.PENDING) {
        val merged = topRequest.tryMergeWith(actualRequest) ?: break
        requestsQueue.removeLast()

        // Neither A nor B stays in the queue to receive a response, so both are handed to
        // merged.alsoComplete.
        merged.alsoComplete(actualRequest)
        actualRequest = merged
        actualRequest.submissionTime = topRequest.submissionTime

        merged.alsoComplete(topRequest)
      }
      else break
    }

    // The id is assigned only after merging, so ids follow queue order. processResponses relies on
    // that order to pair each response with a request.
    actualRequest.id = _lastQueuedRequest.incrementAndGet()
    requestsQueue.addLast(actualRequest)
    publishRequestSubmitted(actualRequest)
    // Sends immediately only when the head is not executing and the backend is bound. Otherwise
    // the request waits for dispatchNextBatch, which runs after responses are handled or on
    // initialization.
    if (!hasExecutingRequest && isInitialized) {
      sendBatch(SmartList(actualRequest))
    } else {
      logger.traceIfEnabled { "Queue $actualRequest to execute" }
    }
  }

  /**
   * This requires that no request is executing, and ignores an empty batch. The whole batch is
   * sent under the first request's client id, which dispatchNextBatch keeps the same for every
   * request in a batch.
   */
  private fun sendBatch(batch: List<FrontendAsyncRequest>) {
    require(!hasExecutingRequest) { "Can't execute next request before previous one is finished, previous: ${requestsQueue.peek()}" }
    if (batch.isEmpty()) return

    val clientId = batch.first().clientId

    val protocolBatch = SmartList<RdRequestHolder>()
    val batchMode = batch.size > 1

    ClientId.withExplicitClientId(clientId) {
      fireRequestsBatch(batch, protocolBatch, this, batchMode)
    }
  }

  // guarded: a failure is logged and the state is recovered instead of propagating
  private suspend fun requestsCompleted(respList: RdResponses) = runGuarded { handleResponses(this, respList) }

  /**
   * Walks the queue from the head in step with the responses, so responses must arrive in id
   * order; a mismatched id fails the require. Each success adds to undoneCount the number of
   * queued requests its rebase reverted.
   */
  private fun processResponses(responses: List<RdResponse>, rebaseSession: FrontendRebaseSession, delta: Long) {
    ThreadingAssertions.assertEventDispatchThread()
    // While recovery runs, the queue is being cancelled and cleared, so these responses have
    // nothing to match and are dropped.
    if (recoveringInProgress) {
      logger.traceIfEnabled { "Skipping backend responses during recovering, request ids: [" + responses.joinToString { "${it.requestId}" } + "]" }
      return
    }

    val batchMode = responses.size > 1

    // The iterator runs in lockstep with the responses: the n-th response must belong to the n-th
    // queued request.
    var clientQueueIterator = requestsQueue.iterator()
    // Counts requests reverted by rebases in this pass. Once it is above zero, a later executing
    // request may be REVERTED_EXECUTING and must be redone before its own response is applied.
    var undoneCount = 0
    var redoneCount = 0

    val processResponsesStartTime = System.nanoTime()

    logger.traceIfEnabled {
      "Responses to process[${responses.size}]: " +
        responses.joinToString("\n", transform = Companion::printResponse)
    }

    responses.forEach { response ->
      val respId = response.requestId
      logger.traceIfEnabled { ">> response#$respId" }
      check(clientQueueIterator.hasNext()) { "executing request is null" }
      val request = clientQueueIterator.next()
      require(request.id == respId) {
        "Response is not corresponded to request: ${request::class.simpleName}, expected id: ${request.id}, actual id: $respId"
      }

      assertClientIdConsistency(request.clientId, "doRequestsCompleted::request.clientId")

      // a reverted executing request is redone before its response is handled
      if (undoneCount > 0 && request.status == RequestStatus.REVERTED_EXECUTING) {
        // If redo fails, redoRequest moves the status with cancel(), and the require below still
        // accepts a CANCELLED_EXECUTING request.
        if (redoRequest(request, rebaseSession)) {
          redoneCount++
          rebaseSession.trackRestoredChanges(1)
        }
      }

      require(request.status == RequestStatus.EXECUTING || request.status == RequestStatus.CANCELLED_EXECUTING) {
        "Unexpected request status on complete: ${request.status}" }

      // Listeners see the completion before the status changes and before any patch is applied.
      publishRequestCompleted(request, response)

      // A success may rebase and returns how many requests it undid. A failure cancels the
      // request. A retry puts the request back to PENDING, which is allowed only for a single
      // response.
      when (response) {
        is RdSuccessResponse -> undoneCount += completeSuccess(request, response, rebaseSession, delta, batchMode)
        is RdFailureResponse -> completeFailure(response, request, rebaseSession, delta)
        is RdRetryResponse -> {
          check(!batchMode) { "Retrying is not allowed during batch processing; current request: $request. " +
                              "Requests in queue: ${requestsQueue.joinToString(", ", transform = Companion::printRequestForQueue)}" }
          retryRequest(request, response)
        }
        else -> error("Unexpected response type: ${response::class.simpleName}")
      }

      // In batch mode, every handled request must end completed, since a request set back to
      // PENDING inside a batch would be out of step with the others.
      if (batchMode) check(request.status.isCompleted) { "Retrying is not allowed during batch processing; request: $request" }

      logger.traceIfEnabled { "<< response#$respId" }
    }

    // Requests reverted after the last response's request are still reverted here, so they are
    // redone once for the whole pass.
    redoneCount += if (undoneCount > 0) redoRestoredRequests(rebaseSession) else 0

    logger.traceIfEnabled {
      "Responses number: ${responses.size}, processing time: ${(System.nanoTime() - processResponsesStartTime) / 1e6} ms, " +
      "request queue size: ${requestsQueue.size}, undone requests: $undoneCount, redone requests: $redoneCount, " +
      "cancelled requests: ${undoneCount - redoneCount}"
    }

    // Drops completed requests and sends the next batch before listeners learn that these
    // responses were executed.
    dispatchNextBatch()
    publishResponsesExecuted(responses)
  }

  /**
   * Each publisher sends synchronously on the application message bus, tagged with this executor's
   * session.
   */
  private fun publishRequestSubmitted(request: FrontendAsyncRequest) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestSubmitted(session, request)
  }

  private fun publishRequestsSent(requests: List<FrontendAsyncRequest>) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestsSent(session, requests)
  }

  private fun publishRequestCompleted(request: FrontendAsyncRequest, response: RdResponse) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestCompleted(session, request, response)
  }

  private fun publishResponsesExecuted(responses: List<RdResponse>) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).responsesExecuted(session, responses)
  }

  private fun publishProblem(throwable: Throwable) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).problemOccurred(session, throwable)
  }

  /**
   * Returns the number of queued requests undone. An immediate-result request that was not
   * cancelled, and whose speculative patch equals or is equivalent to the backend's, is completed
   * without a rebase. Otherwise, conflicting requests are undone and the backend patch is applied;
   * redoing them is left to the caller.
   */
  private fun completeSuccess(request: FrontendAsyncRequest, response: RdSuccessResponse, rebaseSession: FrontendRebaseSession, delta: Long, isBatchMode: Boolean): Int {
    require(request.status == RequestStatus.EXECUTING || request.status == RequestStatus.CANCELLED_EXECUTING) { "Unexpected status: ${request.status}" }
    // A request cancelled while executing skips the speculative comparison and goes straight to
    // the null-patch check or a rebase.
    val wasCancelled = request.status == RequestStatus.CANCELLED_EXECUTING

    val patch = response.patch

    // The holder is rebuilt from the request only to obtain the remote tracing context that
    // parents the span.
    val requestHolder = RdRequestHolder(request.id, request.createModel(), null)
    val ctx = requestHolder.remoteContext

    // The span start and end times are shifted by the backend delta so they line up with backend
    // timestamps.
    val currentTimeWithAdjustment = currentTimeWithAdjustment(delta)
    val span = rdctTracer().spanBuilder("client: backend activity finished")
      .setSpanKind(SpanKind.CLIENT)
      .setParent(ctx)
      .setAttribute("start time", currentTimeWithAdjustment)
      .setStartTimestamp(currentTimeWithAdjustment, TimeUnit.NANOSECONDS)
      .startSpan()
    try {
      if (request is FrontendAsyncRequestWithImmediateResult && !wasCancelled) {
        val frontendPatch = request.patch
        val equals = compareSpeculative(frontendPatch, patch, request, isBatchMode)
        if (equals.isEqualOrEquivalent()) {
          logger.traceIfEnabled { "Client and backend patches are ${equals.name}. Skipping full rebase..." }
          if (patch != null) {
            // A backend patch that compares equal or equivalent implies a speculative patch
            // exists.
            requireNotNull(frontendPatch)
            // For Equivalent but not Equal, versions are also rewritten for this request and every
            // request after it; dropWhile uses identity to find the request's position.
            if (equals == SpeculativelyEqualsResult.Equivalent) {
              logger.traceIfEnabled { "Client and backend patches are Equivalent. Speculative:\n${frontendPatch.printToString()}\nBackend:\n${patch.printToString()}\n. Do virtual rebase" }
              patchHandlerRegistry.updatePendingRequestsVersions(request, patch, requestsQueue.dropWhile { it !== request })
            }

            // Only features and updated versions are applied here; patch.changes are not applied,
            // because the speculative edit already stands.
            val context = FrontendRdPatchHandlerContext(session, patch, request, PatchItemOperationType.Perform, rebaseSession)
            context.withHandlerContext {
              patchHandlerRegistry.apply(patch.features, context)
              patchHandlerRegistry.update(patch.updatedItemVersions, context)
            }
          }
          request.status = RequestStatus.COMPLETED
          return 0
        }
      } else if (patch == null) {
        logger.traceIfEnabled { "Empty patch. Skipping rebase..." }
        request.status = RequestStatus.COMPLETED
        return 0
      }

      // A null backend patch here means an immediate-result request whose speculative patch
      // differed. The speculative patch is then used only to find conflicts to undo, and nothing
      // is applied.
      val actualPatch = patch ?: run {
        require(request is FrontendAsyncRequestWithImmediateResult)
        request.patch!!
      }

      val caretRestoreHelper = CaretRestoreHelper.getInstance()
      // Caret restore state is cleared before the undo and again after applying, so a value left
      // by this rebase does not carry over.
      caretRestoreHelper.lastCaretBeforeRollbackLeansForward = null

      // This undo may also revert the request itself if it conflicts with the patch.
      val undone = undoConflictingRequests(actualPatch, rebaseSession)
      rebaseSession.trackConflict(request, undone)

      // Marking the request COMPLETED after the undo keeps both redoRestoredRequests and the redo
      // step in processResponses from replaying it, so only the backend patch stands for it.
      request.status = RequestStatus.COMPLETED
      if (patch != null) {
        // Caret position keeping is switched off on the request's editor while the backend patch
        // is applied, then cleared.
        val editorActionRequest = request as? FrontendEditorActionRequest
        val editor = editorActionRequest?.editorId?.let { it.toEditorOrNull() }
        editor?.putUserData(EditorImpl.DISABLE_CARET_POSITION_KEEPING, true)
        applyBackendPatch(patch, rebaseSession, request)
        editor?.putUserData(EditorImpl.DISABLE_CARET_POSITION_KEEPING, null)
      }
      caretRestoreHelper.lastCaretBeforeRollbackLeansForward = null
      return undone
    } finally {
      // Ends the span on every path, including returns and exceptions, with finish time and delta
      // attributes.
      val finalTimeWithAdjustment = currentTimeWithAdjustment(delta)
      span.setAttribute("finish time", finalTimeWithAdjustment)
      span.setAttribute("delta", delta)
      span.end(finalTimeWithAdjustment, TimeUnit.NANOSECONDS)
    }
  }

  /**
   * Compares the speculative patch with the backend one; a forced rebase always yields [SpeculativelyEqualsResult.Different].
   */
  private fun compareSpeculative(
    frontendPatch: RdPatch?,
    backendPatch: RdPatch?,
    request: FrontendAsyncRequestWithImmediateResult,
    isBatchMode: Boolean,
  ): SpeculativelyEqualsResult {
    // A test-installed check can force the Different result, which makes the caller do a full
    // rebase.
    if (forceRebase(request, backendPatch)) {
      return SpeculativelyEqualsResult.Different
    }

    // The second argument is true only outside batch mode.
    return frontendPatch.speculativelyEquals(backendPatch, !isBatchMode)
  }

  /**
   * This holds the test hook consulted by compareSpeculative; it is replaced only through
   * withForceRebase.
   */
  @TestOnly
  private var forceRebase: (FrontendAsyncRequest, RdPatch?) -> Boolean = ::noForceRebase

  @TestOnly
  // replaces the force-rebase check for the given lifetime
  fun withForceRebase (lifetime: Lifetime, check: (FrontendAsyncRequest, RdPatch?) -> Boolean) {
    // The previous check is captured now. bracketOrThrow installs the new check and restores the
    // old one when the lifetime terminates.
    val prevRebase = forceRebase
    lifetime.bracketOrThrow({ setForceRebase(this@FrontendAsyncRequestExecutor, check) }, { restoreForceRebase(this@FrontendAsyncRequestExecutor, check, prevRebase) } )
  }

  /**
   * Logs the backend's message as an error. Only a request still EXECUTING is undone; a
   * CANCELLED_EXECUTING one is not undone again. Either way, it ends CANCELLED_COMPLETED, and the
   * conflict is tracked after the span ends.
   */
  private fun completeFailure(response: RdFailureResponse, request: FrontendAsyncRequest, rebaseSession: FrontendRebaseSession, delta: Long) {
    val requestHolder = RdRequestHolder(request.id, request.createModel(), null)
    val remoteContext = requestHolder.remoteContext
    var undone = 0
    val currentTimeWithAdjustment = currentTimeWithAdjustment(delta)
    val span = rdctTracer().spanBuilder("client: backend activity failed")
      .setSpanKind(SpanKind.CLIENT)
      .setParent(remoteContext)
      .setAttribute("start time", currentTimeWithAdjustment)
      .setStartTimestamp(currentTimeWithAdjustment, TimeUnit.NANOSECONDS)
      .startSpan()
    try {
      logger.error("Can't execute $request, reason: ${response.message}")
      if (request.status == RequestStatus.EXECUTING) {
        request.undo(rebaseSession)
        undone++
      }
      request.status = RequestStatus.CANCELLED_COMPLETED
    } finally {
      val finalTimeWithAdjustment = currentTimeWithAdjustment(delta)
      span.setAttribute("finish time", finalTimeWithAdjustment)
      span.setAttribute("delta", delta)
      span.end(finalTimeWithAdjustment, TimeUnit.NANOSECONDS)
    }
    rebaseSession.trackConflict(request, undone)
  }

  /**
   * Resolved as an application service on each retry. The default answers false, so with
   * retryCounter counting attempts, the first retry response resends the request and the second
   * cancels it unless a customizer returns true.
   */
  open class RetryCustomizer {
    open fun retry(request: FrontendAsyncRequest, response: RdRetryResponse): Boolean = false
  }

  private fun retryRequest(request: FrontendAsyncRequest, response: RdRetryResponse) {
    // A request cancelled while executing is never resent; it just completes as cancelled.
    if (request.status == RequestStatus.CANCELLED_EXECUTING) {
      logger.traceIfEnabled { "Cannot re-try $request" }
      request.status = RequestStatus.CANCELLED_COMPLETED
    } else {
      val retryCustomizer = application.service<RetryCustomizer>()
      val shouldRetry = retryCustomizer.retry(request, response)

      // Worked example: the first retry response moves the counter to 1 and the request is resent;
      // the second moves it to 2, and the request is cancelled unless shouldRetry is true.
      request.retryCounter++

      if (request.retryCounter > 1 && !shouldRetry) {
        logger.traceIfEnabled { "Retry trials exceeded max limit (1)" }
        // Without a speculative patch there is nothing to rebase against, so only this request is
        // undone, in an empty session, and then cancelled.
        if (request !is FrontendAsyncRequestWithImmediateResult || request.patch == null) {
          request.undo(FrontendRebaseSession.createEmpty())
          request.status = RequestStatus.CANCELLED_COMPLETED
        } else {
          val conflictTracker = ConflictTracker(SyncEventsLogger.RebaseSessionType.RETRY)
          val caretMovementTracker = CaretMovementTracker()
          val session = FrontendRebaseSession.createEmpty(SyncEventsLogger.RebaseSessionType.RETRY, conflictTracker, caretMovementTracker)
          try {
            // The retry rebase session listens to document synchronizer events only for this
            // rebase, and the finally block detaches it and reports.
            DocumentSynchronizerListeners.getInstance(this.session).addListener(session)

            val undone = undoConflictingRequests(request.patch!!, session)
            session.trackConflict(request, undone)

            // The request is cancelled after the undo and before the redo, so the redo pass skips
            // it even though the undo reverted it.
            request.status = RequestStatus.CANCELLED_COMPLETED

            val redone = redoRestoredRequests(session)

            logger.traceIfEnabled { "Cancelling request was done; request queue size: ${requestsQueue.size}, undone requests: $undone, redone requests: $redone, cancelled requests: ${undone - redone}." }
          } finally {
            DocumentSynchronizerListeners.getInstance(this.session).removeListener(session)
            caretMovementTracker.reportAllMovements(conflictTracker)
            conflictTracker.reportSummary()
          }
        }
      } else {
        logger.traceIfEnabled { "Re-trying $request at ${request.retryCounter} time, reason: ${response.message}" }
        // A PENDING head is picked up by dispatchNextBatch at the end of processResponses and
        // resent under the same id.
        request.status = RequestStatus.PENDING
      }
    }
  }

  /**
   * Scans from the head, dropping completed requests until the batch is closed. The batch holds
   * consecutive requests with one client id, at most 10, when batching is allowed for each; a
   * non-batchable request goes alone. For example, [A c1, B c1, C non-batchable] sends [A, B], and
   * C goes in a later batch; [C, A] sends just [C].
   */
  private fun dispatchNextBatch() {
    val batch = SmartList<FrontendAsyncRequest>()
    var batchClientId: ClientId? = null

    val iterator = requestsQueue.iterator()
    while (iterator.hasNext()) {
      val request = iterator.next()
      if (request.status.isCompleted) {
        iterator.remove()
      }
      else {
        val batchingAllowed = request.isBatchingAllowed && FrontendAsyncRequestExecutorBehaviour.getInstance().supportBatching()
        // The batch stops before a non-batchable request once it holds anything, and before a
        // request whose client id differs from the batch's.
        if (!batchingAllowed && batch.isNotEmpty() || batchClientId != null && batchClientId != request.clientId) break

        batch.add(request)
        batchClientId = request.clientId

        // After adding a non-batchable request, or on reaching 10 requests, the batch is closed.
        if (!batchingAllowed || batch.size == 10) break
      }
    }

    if (batch.isEmpty()) return

    sendBatch(batch)
  }

  // guarded: a failure is logged and the state is recovered instead of propagating
  private suspend fun backendChanged(patch: RdPatch) = runGuarded { handleBackendChange(patch) }

  /**
   * Handles a backend patch that answers no request. Conflicting queued requests are undone, the
   * patch is applied with no owning request, and reverted requests are redone. The conflict is
   * tracked with a null request.
   */
  private fun handleBackendChange(patch: RdPatch) {
    ThreadingAssertions.assertEventDispatchThread()
    if (recoveringInProgress) {
      logger.traceIfEnabled { "Skipping backend change during recovering, patch: ${patch.printToString()}" }
      return
    }

    logger.traceIfEnabled { ">> applying backend changes, patch: ${patch.printToString()}" }

    val startTime = System.nanoTime()
    val conflictTracker = ConflictTracker(SyncEventsLogger.RebaseSessionType.BACKEND_CHANGE)
    val caretMovementTracker = CaretMovementTracker()
    val rebaseSession = FrontendRebaseSession.createEmpty(SyncEventsLogger.RebaseSessionType.BACKEND_CHANGE, conflictTracker, caretMovementTracker)
    try {
      DocumentSynchronizerListeners.getInstance(session).addListener(rebaseSession)

      val undone = undoConflictingRequests(patch, rebaseSession)
      rebaseSession.trackConflict(null, undone)

      applyBackendPatch(patch, rebaseSession)

      val redone = redoRestoredRequests(rebaseSession)

      logger.traceIfEnabled {
        "<< applying backend changes; time: ${(System.nanoTime() - startTime) / 1e6}, request queue size: ${requestsQueue.size}, " +
        "undone requests: $undone, redone requests: $redone, cancelled requests: ${undone - redone}."
      }
    } finally {
      DocumentSynchronizerListeners.getInstance(session).removeListener(rebaseSession)
      caretMovementTracker.reportAllMovements(conflictTracker)
      conflictTracker.reportSummary()
    }
  }

  // undoes pending or executing requests that conflict with the patch, newest first
  private fun undoConflictingRequests(patch: RdPatch, rebaseSession: FrontendRebaseSession): Int {
    // Iterates from the tail, so the newest speculative edits are undone first, in reverse of the
    // order they were applied.
    val reverseIter = requestsQueue.descendingIterator()

    var undone = 0
    while (reverseIter.hasNext()) {
      val request = reverseIter.next()

      // Requests already cancelled while executing, reverted or completed have no live speculative
      // effect to undo here.
      if (request.status == RequestStatus.CANCELLED_EXECUTING || request.status.isReverted || request.status.isCompleted) {
        logger.traceIfEnabled { "skip request with status=${request.status} request.status.isReverted()=${request.status.isReverted} " +
                                "request.status.isCompleted()=${request.status.isCompleted} $request" }
        continue
      }
      require(request.status == RequestStatus.PENDING || request.status == RequestStatus.EXECUTING) { "Unexpected status: ${request.status}" }

      if (request.conflictWith(patch)) {
        logger.traceIfEnabled { "undoing $request" }
        // The status is moved to its reverted counterpart before undo, so redoRestoredRequests and
        // processResponses can find the request later.
        request.status = request.status.revert()

        rebaseListener?.undo(request)
        request.undo(rebaseSession)
        logger.traceIfEnabled { "$request was undone" }

        undone++
      } else {
        logger.traceIfEnabled { "non-conflicting request: $request" }
      }
    }

    logger.traceIfEnabled { "$undone requests were undone. HasMore: ${reverseIter.hasNext()}" }

    return undone
  }

  /**
   * Restores the pre-revert status, then redoes. An exception from redo is logged and counted as a
   * failed redo, and a failed request gets the cancelled form of its status.
   */
  private fun redoRequest(request: FrontendAsyncRequest, rebaseSession: FrontendRebaseSession): Boolean {
    request.status = request.status.undoRevert()

    logger.traceIfEnabled { "redoing $request" }
    rebaseListener?.redo()

    val redone = try { request.redo(rebaseSession) }
    catch (e: Throwable) {
      logger.error("Redoing of request $request failed with exception", e)
      false
    }
    if (!redone) {
      logger.traceIfEnabled { "$request was cancelled" }
      request.status = request.status.cancel()
      return false
    } else {
      logger.traceIfEnabled { "$request was redone" }
      return true
    }
  }

  // redoes only reverted requests
  private fun redoRestoredRequests(rebaseSession: FrontendRebaseSession): Int {
    // Iterates from the head, so redo reapplies edits oldest first. A request that ends
    // CANCELLED_PENDING was never sent, so it is removed; executing ones stay to receive their
    // responses.
    var redone = 0
    val iterator = requestsQueue.iterator()
    while (iterator.hasNext()) {
      val request = iterator.next()
      if (!request.status.isReverted) continue

      if (redoRequest(request, rebaseSession)) {
        redone++
      }

      if (request.status == RequestStatus.CANCELLED_PENDING) {
        iterator.remove()
      }
    }

    rebaseSession.trackRestoredChanges(redone)
    return redone
  }

  /**
   * Validates expected versions, applies changes, validates the updated versions, records them,
   * then applies features. A failed check throws IllegalStateException, which runGuarded turns
   * into a full recovery.
   */
  fun applyBackendPatch(patch: RdPatch, rebaseSession: FrontendRebaseSession, request: FrontendAsyncRequest? = null) {
    val context = FrontendRdPatchHandlerContext(session, patch, request, PatchItemOperationType.Perform, rebaseSession)
    check(patchHandlerRegistry.validate(patch.expectedItemVersions, context)) {
      "Not matched versions before applying patch"
    }
    context.withHandlerContext {
      patchHandlerRegistry.apply(patch.changes, context)
    }
    check(patchHandlerRegistry.validate(patch.updatedItemVersions, context)) {
      "Not matched versions after applying patch"
    }
    patchHandlerRegistry.update(patch.updatedItemVersions, context)

    context.withHandlerContext {
      patchHandlerRegistry.apply(patch.features, context)
    }
  }

  /**
   * Runs the handler under executionMutex with nestedExecutionGuard set. Cancellation exceptions
   * propagate; any other throwable, including a failed check or the manual trigger, is logged,
   * published to listeners and followed by recoverState.
   */
  private suspend fun runGuarded(function: () -> Unit) {
    try {
      synchronizeWithPatchEngine {
        // A nested guarded run fails here and so also goes through recovery.
        require(!nestedExecutionGuard)
        nestedExecutionGuard = true
        try {
          function()
        }
        finally {
          nestedExecutionGuard = false
        }
        // This is checked after the handler, while the lock is still held, and the throwable is
        // caught just below like any other failure.
        if (triggerRecoveryEditorStates) {
          triggerRecoveryEditorStates = false
          val message = "Recovery Editor States is triggered manually"
          logger.warn(message)
          throw Throwable(message)
        }
      }
    }
    catch (e: Throwable) {
      when (e) {
        is ProcessCanceledException, is CancellationException -> throw e
        else -> {
          logger.error("Error occurred when handling request", e)
          publishProblem(e)
          this.recoverState(e)
        }
      }
    }
  }

  /**
   * Recovery is run on the EDT. It cancels every queued request, clears the queue and
   * reinitialises all editors under a non-cancellable modal progress. recoveringInProgress is
   * reset in finally, even if reinitialisation throws.
   */
  private suspend fun recoverState(reason: Throwable) {
    logger.traceIfEnabled { "recoverState called" }
    ThreadingAssertions.assertEventDispatchThread()

    // The flag is set before yielding, so responses or patches that run while this coroutine is
    // suspended are dropped.
    recoveringInProgress = true
    yield()
    try {
      logger.warn(">> Start recovering states after exception...")

      val requests = requestsQueue
      // Requests not yet completed are reported completed with a failure response. Every request
      // is then marked CANCELLED_COMPLETED, and a responsesExecuted event is published per
      // request.
      for (request in requests) {
        val response = RdFailureResponse("Version mismatch", request.id)
        if (!request.status.isCompleted) {
          publishRequestCompleted(request, response)
        }
        request.status = RequestStatus.CANCELLED_COMPLETED
        publishResponsesExecuted(listOf(response))
      }
      SyncEventsLogger.logRecovery(requestsQueue.size, reason::class.java)
      // The queue is emptied, but _lastQueuedRequest is not reset, so later ids continue from the
      // last one given.
      requestsQueue.clear()

      // Each editor gets two progress steps: reinit, then an edit that inserts a run of spaces at
      // offset 0 and deletes the same run. This leaves the text unchanged while sending an edit
      // through executeAndFlush.
      withModalProgress(ModalTaskOwner.guess(), FrontendBundle.message("actions.recovering.editors"), TaskCancellation.nonCancellable()) {
        reportSequentialProgress(session.serviceAsync<EditorNamesManager>().getAllEditors().size) { reporter ->
          session.serviceAsync<EditorNamesManager>().getAllEditors().forEach { editor ->
            coroutineToIndicator {
              reporter.itemStep(FrontendBundle.message("actions.recovering.editor.progress.step1", editor.virtualFile.name)) {
                editor.reinit(ActionType.DOCUMENT_SYNC_RECOVERY)
              }
              reporter.itemStep(FrontendBundle.message("actions.recovering.editor.progress.step2", editor.virtualFile.name)) {
                editor.executeAndFlush(ActionType.DOCUMENT_SYNC_RECOVERY) {
                  myEditor.myDocument.insertString(0, " ".repeat(9))
                  myEditor.myDocument.deleteString(0, 9)
                }
              }
            }
          }
        }
      }

      logger.warn("<< End recovering states")
    } finally {
      recoveringInProgress = false
    }
  }

  /**
   * This is an internal API flag, true by default.
   */
  @ApiStatus.Internal
  var speculativeExecutionEnabled = true
}
