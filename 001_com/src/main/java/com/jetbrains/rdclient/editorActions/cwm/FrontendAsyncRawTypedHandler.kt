/*
 * Intercepts typed characters so that, when the patch engine is enabled and the call policy for
 * "type%" involves the backend, the keystroke is sent as an asynchronous request instead of only
 * running the wrapped handler. execute starts a coroutine on the UI thread tied to the editor's
 * lifetime. executeBackendTypedAction checks a chain of guards, registers a continuation that
 * waiters can suspend on until the request finishes, asks a session-scoped TypeKeyRequestFactory
 * for a request and passes it to FrontendAsyncRequestExecutor, with tracing spans around the
 * speculative and backend phases. If any guard fails, the wrapped handler runs locally instead.
 * The local factory records the wrapped handler's edits as a patch inside an accumulating session,
 * while the remote factory sends only the character and editor id.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.ActionPlan
import com.intellij.openapi.editor.actionSystem.TypedActionHandler
import com.intellij.openapi.editor.actionSystem.TypedActionHandlerEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.remoteDev.tracing.currentTimeWithAdjustment
import com.intellij.remoteDev.tracing.getCurrentTime
import com.intellij.remoteDev.tracing.rdctTracer
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdTelemetryDataHolder
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.tracing.getRemoteContext
import com.jetbrains.rd.tracing.getTelemetryMap
import com.jetbrains.rd.tracing.getTracer
import com.jetbrains.rd.tracing.toModel
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.actions.base.ActionContinuation
import com.jetbrains.rdclient.actions.base.getActionContinuationHolder
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.FrontendSpeculativeRequestRecordingListener
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken
import com.jetbrains.rdclient.requests.withListener
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.context.Context
import java.lang.invoke.MethodHandles
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart

/**
 * Decorates nextHandler: if the patch engine is disabled or a guard in executeBackendTypedAction
 * fails, execute delegates to it.
 */
class FrontendAsyncRawTypedHandler(private val nextHandler: TypedActionHandler) : TypedActionHandlerEx {
  companion object {
    private val LOG = logger<FrontendAsyncRawTypedHandler>()

    /**
     * Whether a live template is currently being edited in the editor.
     */
    private fun isTemplateActive(editor: Editor): Boolean {
      // A template state that exists but is finished counts as inactive, so typing after a
      // template ends can go to the backend again.
      val templateState = TemplateManagerImpl.getTemplateState(editor)
      return templateState != null && !templateState.isFinished
    }
  }

  override fun beforeExecute(editor: Editor, charTyped: Char, context: DataContext, plan: ActionPlan) {
    if (!isPatchEngineEnabled()) {
      if (nextHandler is TypedActionHandlerEx) {
        nextHandler.beforeExecute(editor, charTyped, context, plan)
      }
      return
    }
    // When the backend is involved, nextHandler's preparation step is not called here.
    if (ActionCallPolicy.getInstance().getActionCallStrategy(context, "type%").isBackendInvolved) {
      return // the typed action is handled by the backend
    }
    if (nextHandler is TypedActionHandlerEx) {
      nextHandler.beforeExecute(editor, charTyped, context, plan)
    }
  }

  override fun execute(editor: Editor, charTyped: Char, dataContext: DataContext) {
    if (!isPatchEngineEnabled()) {
      nextHandler.execute(editor, charTyped, dataContext)
      return
    }
    (editor as EditorImpl).disposable.createLifetime().launchOnUi(start = CoroutineStart.UNDISPATCHED) {
      val didExecuteBackendAction = executeBackendTypedAction(editor, charTyped, dataContext)
      if (didExecuteBackendAction) {
        return@launchOnUi
      }
      LOG.trace("Execute default handler :: charTyped=`$charTyped`")
      nextHandler.execute(editor, charTyped, dataContext)
    }
  }

  /**
   * @return true if the typed action was handled here and the default handler must not run
   */
  private suspend fun executeBackendTypedAction(editor: Editor, charTyped: Char, context: DataContext): Boolean {
    LOG.trace("Execute backend typed action :: charTyped=`$charTyped`")

    // Same policy query as beforeExecute; returning false makes execute run nextHandler locally.
    if (!ActionCallPolicy.getInstance().getActionCallStrategy(context, "type%").isBackendInvolved) {
      return false
    }
    val session = getFrontendAppSession(context) ?: return false
    val id = editor.getTextControlId() ?: return false
    // A patch is already being recorded in this session, so this keystroke is left to the local
    // handler.
    if (session.getEngine().hasActivePatch) {
      return false
    }

    if (isTemplateActive(editor)) {
      return false
    }

    // Check if all policies allow backend execution
    if (FrontendAsyncRawTypedHandlerPolicy.getEP().extensionList.any { !it.isAvailable(editor, charTyped, context) }) {
      return false
    }

    // Callers that wait on the action continuation suspend until backendTypedActionCompletion
    // completes; each exit path below completes it, and if the holder is null nothing waits.
    val actionContinuationHolder = getActionContinuationHolder()
    val backendTypedActionCompletion = CompletableDeferred<Unit>()
    actionContinuationHolder?.setContinuation(object : ActionContinuation {
      override suspend fun await() {
        backendTypedActionCompletion.await()
      }
    })

    val componentManager = session as ComponentManager
    // A missing factory service raises an error instead of falling back to the local handler.
    val factory = componentManager.getService(TypeKeyRequestFactory::class.java)
                  ?: throw serviceNotFoundError(componentManager, TypeKeyRequestFactory::class.java)
    // Root span of the whole pipeline; the speculative span is parented to it directly and the
    // backend span through the telemetry model.
    val idea = getTracer().spanBuilder("client: whole typed action pipeline execution")
      .setSpanKind(SpanKind.CLIENT)
      .startSpan()
    LOG.trace { "client: whole typed action pipeline execution" }

    val ctx = Context.current().with(idea)
    // The telemetry map of the context carrying the root span becomes a model so the backend span
    // can be parented through a remote context.
    val telemetryModel = ctx.getTelemetryMap().toModel()

    // patch recording
    val speculativeStartTime = currentTimeWithAdjustment(0L)
    val speculativeSpan = rdctTracer().spanBuilder("client: speculative typing execution")
      .setSpanKind(SpanKind.CLIENT)
      .setParent(Context.current().with(idea))
      .setAttribute("start time", speculativeStartTime)
      .setStartTimestamp(speculativeStartTime, TimeUnit.NANOSECONDS)
      .startSpan()
    // If createRequest throws, the completion is set before rethrowing so waiters resume; the
    // finally block ends the speculative span on every path.
    val request = try {
      factory.createRequest(editor, id, charTyped, nextHandler, context)
    }
    catch (e: Throwable) {
      backendTypedActionCompletion.complete(Unit)
      throw e
    }
    finally {
      val finishTime = currentTimeWithAdjustment(0L)
      speculativeSpan.setAttribute("finish time", finishTime)
      speculativeSpan.setAttribute("delta", 0L)
      speculativeSpan.end(finishTime, TimeUnit.NANOSECONDS)
    }

    // A null request still returns true, so execute does not call nextHandler afterwards.
    if (request == null) {
      backendTypedActionCompletion.complete(Unit)
      return true
    }

    // Wraps the telemetry model so a remote context can be derived from it.
    val holder = object : RdTelemetryDataHolder {
      override val telemetryData = telemetryModel
    }
    val remoteContext = holder.getRemoteContext()
    val backendStartTime = currentTimeWithAdjustment(0L)
    val backendSpan = rdctTracer().spanBuilder("client: backend type action execution")
      .setSpanKind(SpanKind.CLIENT)
      .setParent(remoteContext)
      .setAttribute("start time", backendStartTime)
      .setStartTimestamp(backendStartTime, TimeUnit.NANOSECONDS)
      .startSpan()
    // The request runs here and the coroutine suspends until the executor finishes.
    try {
      FrontendAsyncRequestExecutor.getInstance(session).executeRequest(request)
    }
    finally {
      // Waiting callers resume here, also when executeRequest throws or is cancelled.
      backendTypedActionCompletion.complete(Unit)
      val finishTime = currentTimeWithAdjustment(0L)
      backendSpan.setAttribute("finish time", finishTime)
      backendSpan.setAttribute("delta", 0L)
      backendSpan.end(finishTime, TimeUnit.NANOSECONDS)
    }
    val currentTime = getCurrentTime()
    idea?.let {
      it.setAttribute("finish time", currentTime)
      it.end(currentTime, TimeUnit.NANOSECONDS)
      LOG.trace { "client: whole typed action pipeline execution finished" }
    }

    return true
  }

  /**
   * Builds the request for one keystroke; null means the action counts as handled but nothing is
   * sent.
   */
  interface TypeKeyRequestFactory {
    suspend fun createRequest(
      editor: Editor,
      editorId: TextControlId,
      charTyped: Char,
      nextHandler: TypedActionHandler,
      dataContext: DataContext
    ): FrontendAsyncRequest?
  }

  /**
   * Sends a PhantomTypeKeyRequest carrying only the character and editor id, without running
   * nextHandler locally.
   */
  class RemoteTypeKeyRequestFactory(val session: ClientAppSession) : TypeKeyRequestFactory {
    override suspend fun createRequest(
      editor: Editor, editorId: TextControlId, charTyped: Char, nextHandler: TypedActionHandler, dataContext: DataContext
    ): FrontendAsyncRequest? {
      return PhantomTypeKeyRequest(charTyped, editorId)
    }
  }

  open class LocalTypeKeyRequestFactory(val session: ClientAppSession) : TypeKeyRequestFactory {
    override suspend fun createRequest(
      editor: Editor, editorId: TextControlId, charTyped: Char, nextHandler: TypedActionHandler, dataContext: DataContext
    ): FrontendAsyncRequest? {
      // Speculative recording happens only when the executor enables it; otherwise the same
      // phantom request as the remote factory is returned.
      if (FrontendAsyncRequestExecutor.getInstance(session).speculativeExecutionEnabled) {
        val engine = session.getEngine()
        if (engine.hasActivePatch) {
          return null
        }
        // patch recording
        val resetUndoHistoryToken = createResetUndoHistoryToken(editor)
        val typeKeyRequestInfo = "Type key '$charTyped'"
        // The soft assertion only reports; the hasActivePatch check below still decides whether
        // recording happens.
        engine.softAssertThereIsNoActivePatch("recordChanges must no be called under another patch, " +
                                              "because it leads to recording and  sending the same patch multiple times")
        val patch: RdPatch? = if (engine.hasActivePatch) {
          null
        }
        else {
          try {
            // use closes the session token when the block ends; the patch is read from the session
            // before that.
            engine.openAccumulatingSession(false, typeKeyRequestInfo).use { token ->
              val recordingLogger = Logger.getInstance(MethodHandles.lookup().lookupClass())
              // exceptions of the handler are only logged, the recorded patch is used anyway
              runCatching {
                with(token.session.changeScope) {
                  // The handler runs under the write-intent lock with the speculative recording
                  // listener installed for this session.
                  WriteIntentReadAction.run {
                    FrontendSpeculativeRequestRecordingListener.withListener(this@LocalTypeKeyRequestFactory.session) {
                      nextHandler.execute(editor, charTyped, dataContext)
                    }
                  }
                }
              }.getOrLogException(recordingLogger)
              token.session.patch
            }
          }
          finally {
            // Forcibly closes sessions left open by the handler, looping until none are active, so
            // later keystrokes do not keep seeing an active patch and falling back.
            if (engine.hasActivePatch) {
              logger<PatchEngine>().error("There are unclosed accumulating sessions after recordChanges. Close them forcibly")
              while (engine.hasActivePatch) {
                engine.closeCurrentSession("Wrong dispose ordering: $typeKeyRequestInfo")
              }
            }
          }
        }
        // No recorded patch means no request; the caller then still treats the keystroke as
        // handled.
        if (patch == null) {
          return null
        }
        return createFrontendTypeKeyRequest(patch, charTyped, editor, editorId, resetUndoHistoryToken)
      }
      return PhantomTypeKeyRequest(charTyped, editorId)
    }

    /**
     * Subclasses can override this to build a different request from the recorded patch.
     */
    protected open fun createFrontendTypeKeyRequest(
      patch: RdPatch, charTyped: Char, editor: Editor,
      editorId: TextControlId, resetUndoHistoryToken: ResetUndoHistoryToken?,
    ): FrontendAsyncRequest {
      return FrontendTypeKeyRequest(patch, charTyped, editorId, session, resetUndoHistoryToken)
    }
  }
}
