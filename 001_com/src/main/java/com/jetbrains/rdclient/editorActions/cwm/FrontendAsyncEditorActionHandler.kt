/*
 * Routes each call of an editor action to one of several ways of running it, chosen per call from
 * customizer extensions or, failing that, from the strategy given at construction. Frontend-only
 * calls run the wrapped handler inside a recorded change session and submit the resulting patch as
 * an apply request. Frontend-first calls start a UI coroutine that asks a session-level request
 * factory for a request and executes it. Other backend calls pass an action event to the async
 * action host. A companion-level flag shared by every instance marks a running doExecute so that
 * nested calls are handled separately.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.ex.util.isActionAvailableByHint
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.ide.editor.getHasTemplateTraversalPolicyExtension
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rdclient.actions.base.ActionContinuation
import com.jetbrains.rdclient.actions.base.BACKEND_ACTION_CONTINUATION_KEY
import com.jetbrains.rdclient.actions.base.FrontendActionExecutionListener
import com.jetbrains.rdclient.actions.base.FrontendActionUpdateTrait
import com.jetbrains.rdclient.actions.base.beforeActionExecutedOnBackend
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.document.getTextControlModel
import com.jetbrains.rdclient.patches.engine
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.requests.FrontendApplyPatchRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.FrontendSpeculativeRequestRecordingListener
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken
import com.jetbrains.rdclient.requests.withListener
import com.jetbrains.rdclient.services.RdActionsSupport

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart

/**
 * Wraps baseHandler; frontendId is the action id passed to customizers, availability hints,
 * listeners and the async action host.
 */
class FrontendAsyncEditorActionHandler(
  private val frontendId: String,
  private val baseHandler: EditorActionHandler,
  val backendDeclaredStrategy: ActionCallStrategyKind,
) : EditorActionHandler(), FrontendActionUpdateTrait {
  /**
   * Looked up as a session service in executeWithBackend; a null result means no request is
   * executed, though the continuation is still completed.
   */
  interface CallEditorActionRequestFactory {
    suspend fun createRequest(
      editor: Editor,
      editorId: TextControlId,
      frontendActionId: String,
      caret: Caret?,
      baseHandler: EditorActionHandler,
      dataContext: DataContext
    ): FrontendAsyncRequest?
  }

  class LocalCallEditorActionRequestFactory(val session: ClientAppSession) : CallEditorActionRequestFactory {
    override suspend fun createRequest(
      editor: Editor,
      editorId: TextControlId,
      frontendActionId: String,
      caret: Caret?,
      baseHandler: EditorActionHandler,
      dataContext: DataContext
    ): FrontendAsyncRequest? {
      // With speculative execution on, the wrapped handler really runs here and its edits are
      // recorded as a patch; with it off, nothing runs locally and only a phantom request carrying
      // ids and stats is returned.
      if (FrontendAsyncRequestExecutor.getInstance(session).speculativeExecutionEnabled) {
        // The token is created before the handler changes the document and travels with the
        // resulting request.
        val localToken = createResetUndoHistoryToken(editor)

        // capture returns the recorded patch together with stats gathered while the recording
        // lambda ran.
        val (patch, stats) = EditorActionCommandInfo.capture {
          recordPatch(
            this,
            frontendActionId,
            baseHandler,
            editor,
            caret,
            dataContext
          )
        }

        return if (patch != null) {
          FrontendCallEditorActionRequest(patch, editorId, frontendActionId, session, localToken, stats)
        } else {
          // No patch means the handler changed nothing or another patch was already open; only
          // these five ids, and only when RdActionsSupport knows a matching backend action, still
          // yield a phantom request, every other id yields null.
          if ((frontendActionId == IdeActions.ACTION_EDITOR_TAB ||
                frontendActionId == IdeActions.ACTION_EDITOR_INDENT_SELECTION ||
                frontendActionId == IdeActions.ACTION_EDITOR_UNINDENT_SELECTION ||
                frontendActionId == IdeActions.ACTION_EDITOR_ENTER ||
                frontendActionId == IdeActions.ACTION_EDITOR_BACKSPACE) &&
            RdActionsSupport.getInstance().hasBackendAction(frontendActionId)
          ) {
            PhantomCallEditorActionRequest(frontendActionId, editorId, stats)
          } else {
            null
          }
        }
      } else {
        val stats = EditorActionCommandInfo.captureForPhantomRequest()
        return PhantomCallEditorActionRequest(frontendActionId, editorId, stats)
      }
    }

    companion object {
      private fun runHandler(
        handler: EditorActionHandler,
        editor: Editor,
        caret: Caret?,
        context: DataContext,
      ) {
        handler.execute(editor, caret, context)
      }

      /**
       * Returns null when a patch is already active; otherwise runs the handler inside a fresh
       * accumulating session, within its change scope and the speculative recording listener, and
       * returns that session's patch.
       */
      private fun recordPatch(
        factory: LocalCallEditorActionRequestFactory,
        frontendActionId: String,
        handler: EditorActionHandler,
        editor: Editor,
        caret: Caret?,
        context: DataContext,
      ): RdPatch? {
        val engine = factory.session.engine

        val sessionName = "Call editor action $frontendActionId"
        engine.softAssertThereIsNoActivePatch("recordChanges must no be called under another patch, because it leads to recording and  sending the same patch multiple times")

        val result: RdPatch? =
          if (engine.hasActivePatch)
            null
          else {
            try {
              engine.openAccumulatingSession(false, sessionName).use { token ->
                fileLogger().runAndLogException {
                  with(token.session.changeScope) {
                    FrontendSpeculativeRequestRecordingListener.withListener(factory.session) {
                      runHandler(handler, editor, caret, context)
                    }
                  }
                }

                token.session.patch
              }
            } finally {
              // If the handler left sessions open beyond the one closed by use, they are all
              // closed here so later recordings do not start under a stale active patch.
              if (engine.hasActivePatch) {
                engine.thisLogger().error("There are unclosed accumulating sessions after recordChanges. Close them forcibly")

                while (engine.hasActivePatch) {
                  engine.closeCurrentSession("Wrong dispose ordering: $sessionName")
                }
              }
            }
          }
        return result
      }
    }
  }

  companion object {
    /**
     * Consulted only on the frontend-first path in executeWithBackend, where a template traversal
     * policy sends these ids straight to the async action host.
     */
    private val TRAVERSAL_ACTIONS_IDS = setOf(
      IdeActions.ACTION_EDITOR_TAB,
      "BraceOrQuoteOut",
      IdeActions.ACTION_EDITOR_UNINDENT_SELECTION,
      IdeActions.ACTION_EDITOR_INDENT_SELECTION,
    )

    /**
     * Lives in the companion object, so one flag covers all handler instances; it is true only
     * during the synchronous part of doExecute.
     */
    var isExecuting = false
      private set

    /**
     * Returns the strategy from the first customizer that gives a non-null one, or null when no
     * customizer gives one.
     */
    fun getCallStrategy(
      actionId: String,
      editor: Editor,
      caret: Caret?,
      dataContext: DataContext,
    ): ActionCallStrategyKind? =
      FrontendEditorActionHandlerStrategyCustomizer.EP.computeSafeIfAny { customizer: FrontendEditorActionHandlerStrategyCustomizer ->
        actionId.queryCustomStrategy(editor, caret, dataContext, customizer)
      }

    private fun String.queryCustomStrategy(
      editor: Editor,
      caret: Caret?,
      context: DataContext,
      customizer: FrontendEditorActionHandlerStrategyCustomizer,
    ) = this.let { actionId -> customizer.getCustomStrategy(actionId, editor, caret, context) }

    /**
     * Runs the wrapped handler only when it reports itself enabled, so a disabled action does
     * nothing instead of failing.
     */
    private fun FrontendAsyncEditorActionHandler.executeIfEnabled(
      handler: FrontendAsyncEditorActionHandler,
      editor: Editor,
      caret: Caret?,
      context: DataContext,
    ) {
      if (handler.baseHandler.isEnabled(editor, caret, context)) {
        handler.baseHandler.execute(editor, caret, context)
      }
    }
  }

  /**
   * A customizer's answer overrides backendDeclaredStrategy, which is used only when every
   * customizer returns null.
   */
  fun getCallStrategy(editor: Editor, caret: Caret?, dataContext: DataContext): ActionCallStrategyKind {
    val actualStrategy = getCallStrategy(frontendId, editor, caret, dataContext) ?: backendDeclaredStrategy
    return actualStrategy
  }

  /**
   * Needs both a text control id for the editor and a positive frontendUpdate for this action id,
   * evaluated with place "unknown".
   */
  private fun isFrontendUpdatable(editor: Editor, dataContext: DataContext): Boolean {
    return editor.getTextControlId() != null && frontendUpdate(frontendId, dataContext, null, "unknown", null)
  }

  /**
   * Without the patch engine or a text control id the wrapped handler alone decides; otherwise the
   * strategy picks the rule, Backend accepting either check, and the hint strategy ignoring the
   * wrapped handler and using only the hint at the primary caret offset, where a null hint counts
   * as disabled.
   */
  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean {
    if (!isPatchEngineEnabled)
      return baseHandler.isEnabled(editor, caret, dataContext)

    editor.getTextControlId() ?: return baseHandler.isEnabled(editor, caret, dataContext)

    val callStrategy = getCallStrategy(editor, caret, dataContext
    )

    return when (callStrategy) {
      ActionCallStrategyKind.FrontendOnly -> baseHandler.isEnabled(editor, caret, dataContext)
      ActionCallStrategyKind.FrontendFirst -> baseHandler.isEnabled(editor, caret, dataContext) && isFrontendUpdatable(editor, dataContext)
      ActionCallStrategyKind.BackendWithFrontendUpdate -> baseHandler.isEnabled(editor, caret, dataContext)
      ActionCallStrategyKind.Backend -> isFrontendUpdatable(editor, dataContext) || baseHandler.isEnabled(editor, caret, dataContext)
      ActionCallStrategyKind.BackendWhenAvailableByHint -> editor.isActionAvailableByHint(editor.caretModel.offset, frontendId) == true
    }
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    if (!isPatchEngineEnabled)
      return baseHandler.execute(editor, caret, dataContext)

    ThreadingAssertions.assertEventDispatchThread()
    val callStrategy = getCallStrategy(editor, caret, dataContext)

    // A nested call under a frontend strategy runs the wrapped handler directly without recording
    // or requests; under any other strategy it is logged and dropped.
    if(isExecuting) {
      if (callStrategy == ActionCallStrategyKind.FrontendOnly ||
          callStrategy == ActionCallStrategyKind.FrontendFirst) {
        if (baseHandler.isEnabled(editor, caret, dataContext)) {
          baseHandler.execute(editor, caret, dataContext)
        }
        return
      }

      if (logger.isEnabled(LogLevel.Error)) {
        logger.log(LogLevel.Error,
                   "Nested action '$frontendId' call: FrontendAsyncEditorActionHandler.doExecute", null)
      }
      return
    }

    if (logger.isEnabled(LogLevel.Trace)) {
      logger.log(LogLevel.Trace, "For action $frontendId selected strategy is $callStrategy", null)
    }

    // The finally block clears the flag on early returns and exceptions, so one failed action
    // cannot make every later call look nested.
    try {
      isExecuting = true

      when (callStrategy) {
        ActionCallStrategyKind.FrontendOnly -> {
          // Without a frontend session there is nothing to record into, so the handler just runs.
          val frontendAppSession = dataContext.getFrontendAppSession()
                                     ?: return executeIfEnabled(this, editor, caret, dataContext)
          // When a patch is already being recorded, the edits go into it rather than into a second
          // recording that would send the same changes twice.
          if (frontendAppSession.engine.hasActivePatch)
            return executeIfEnabled(this, editor, caret, dataContext)

          val localToken = createResetUndoHistoryToken(editor)
          val patch = frontendAppSession.engine.recordChanges("Action handler $frontendId") {
            executeIfEnabled(this, editor, caret, dataContext)
          }

          // A null patch means nothing was recorded, so no request is submitted.
          patch?.let { FrontendAsyncRequestExecutor.getInstance(frontendAppSession).submitRequest(FrontendApplyPatchRequest(it, frontendAppSession, localToken)) }
          return
        }
        ActionCallStrategyKind.FrontendFirst,
        ActionCallStrategyKind.BackendWithFrontendUpdate,
        ActionCallStrategyKind.Backend -> {
          executeWithBackend(editor, caret, dataContext, callStrategy == ActionCallStrategyKind.FrontendFirst)
        }

        ActionCallStrategyKind.BackendWhenAvailableByHint -> {
          // The hint is checked again here because execution can be requested even when
          // isEnabledForCaret would have said no.
          if (editor.isActionAvailableByHint(editor.caretModel.offset, frontendId) == true) {
            executeWithBackend(editor, caret, dataContext, false)
          } else if (logger.isEnabled(LogLevel.Warn)) {
            logger.log(LogLevel.Warn,
                       "Action '$frontendId' is not available by availability hint but still was called for execution. Skipping.", null)
          }
        }
      }
    } finally {
      isExecuting = false
    }
  }

  /**
   * Each missing precondition (session, text control id, connection, no active patch) falls back
   * to running the wrapped handler locally and synchronously.
   */
  private fun executeWithBackend(editor: Editor, caret: Caret?, context: DataContext, tryFrontend: Boolean) {
    val frontendAppSession = context.getFrontendAppSession() ?: return baseHandler.execute(editor, caret, context)

    val textControlId = editor.getTextControlId() ?: return baseHandler.execute(editor, caret, context)

    if (!isConnected(frontendAppSession).value || frontendAppSession.engine.hasActivePatch)
      return baseHandler.execute(editor, caret, context)

    // Listeners are notified before both the coroutine path and the host path, but not when a
    // fallback above returned early.
    application.messageBus.syncPublisher(FrontendActionExecutionListener.TOPIC).beforeActionExecutedOnBackend(frontendId)

    if (tryFrontend) {
      // The coroutine's lifetime is tied to the editor's disposable, so it is cancelled when the
      // editor is disposed.
      val documentLifetime = (editor as EditorImpl).disposable.createLifetime()
      // UNDISPATCHED runs the body on the current thread until its first suspension, while
      // isExecuting is still true, so the traversal check and continuation setup happen before
      // doExecute returns.
      documentLifetime.launchOnUi(start = CoroutineStart.UNDISPATCHED) {
        // Traversal actions on a text control with a template traversal policy go straight to the async action host
        if (frontendId in TRAVERSAL_ACTIONS_IDS) {
          val textControlModel = editor.getTextControlModel()
          val hasTemplateTraversalPolicyExtension = textControlModel?.getHasTemplateTraversalPolicyExtension()
          if (hasTemplateTraversalPolicyExtension != null && hasTemplateTraversalPolicyExtension.hasTemplateTraversalPolicy) {
            val actionEvent = AnActionEvent.createFromDataContext("unknown", null, context)
            FrontendAsyncActionHost.getInstance(frontendAppSession).execute(frontendId, actionEvent)
            return@launchOnUi
          }
        }

        // Callers that put a holder under BACKEND_ACTION_CONTINUATION_KEY can await this deferred;
        // it is cancelled if executing the request is cancelled and completed otherwise, including
        // when the factory returns null.
        val completable = CompletableDeferred<Unit>()
        BACKEND_ACTION_CONTINUATION_KEY.getData(context)?.let { holder ->
          holder.continuation = object : ActionContinuation {
            override suspend fun await() {
              completable.await()
            }
          }
        }
        val createRdRequest = frontendAppSession.service<CallEditorActionRequestFactory>()

        val rdRequest = createRdRequest.createRequest(editor, textControlId, frontendId, caret, baseHandler, context)
        if (rdRequest != null) {
          try {
            FrontendAsyncRequestExecutor.getInstance(frontendAppSession).executeRequest(rdRequest)
          }
          catch (e: CancellationException) {
            completable.cancel(e)
            return@launchOnUi
          }
        }
        completable.complete(Unit)
      }
    }
    else {
      // Backend and hint strategies skip the request factory and speculative recording and pass an
      // action event built from the context to the async action host.
      val actionEvent = AnActionEvent.createFromDataContext("unknown", null, context)
      FrontendAsyncActionHost.getInstance(frontendAppSession).execute(frontendId, actionEvent)
    }
  }
}
