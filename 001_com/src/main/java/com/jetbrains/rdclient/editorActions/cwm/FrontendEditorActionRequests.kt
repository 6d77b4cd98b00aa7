package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdTypeKeyRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rdclient.services.RdActionsSupport

internal val logger = getLogger("#com.jetbrains.rdclient.editorActions.cwm")

class EditorActionCommandInfo(val commandName: String?, val durationNanos: Long) {
  companion object {
    inline fun <T> capture(action: () -> T): Pair<T, EditorActionCommandInfo> {
      val start = System.nanoTime()
      val result = action()
      return result to EditorActionCommandInfo(CommandProcessor.getInstance().currentCommand?.toString(), System.nanoTime() - start)
    }

    fun captureForPhantomRequest(): EditorActionCommandInfo = EditorActionCommandInfo(CommandProcessor.getInstance().currentCommand?.toString(), 0)
  }
}

interface FrontendEditorActionRequest {
  val editorId: TextControlId
}

/** An editor action that ran on the frontend first: its patch, to be confirmed by the backend. */
class FrontendCallEditorActionRequest(
  patch: RdPatch,
  override val editorId: TextControlId,
  val frontendActionId: String,
  session: ClientAppSession,
  resetUndoHistoryToken: ResetUndoHistoryToken?,
  val stats: EditorActionCommandInfo,
) : FrontendAsyncRequestWithImmediateResult(session, patch, resetUndoHistoryToken), FrontendEditorActionRequest {
  override fun createModel(): RdRequest =
    RdCallEditorActionRequest(editorId, RdActionsSupport.getInstance().getBackendActionId(frontendActionId), isSpeculative = true)
  override fun debugDescription(): String = "Speculative editor action $frontendActionId"
}

/** An editor action that only the backend runs. */
class PhantomCallEditorActionRequest(
  val frontendActionId: String,
  override val editorId: TextControlId,
  val stats: EditorActionCommandInfo,
) : FrontendAsyncRequest(), FrontendEditorActionRequest {
  override fun createModel(): RdRequest =
    RdCallEditorActionRequest(editorId, RdActionsSupport.getInstance().getBackendActionId(frontendActionId), isSpeculative = false)
  override fun debugDescription(): String = "Editor action $frontendActionId"
}

class FrontendTypeKeyRequest(
  patch: RdPatch,
  val charTyped: Char,
  override val editorId: TextControlId,
  session: ClientAppSession,
  resetUndoHistoryToken: ResetUndoHistoryToken?,
) : FrontendAsyncRequestWithImmediateResult(session, patch, resetUndoHistoryToken), FrontendEditorActionRequest {
  override fun createModel(): RdRequest = RdTypeKeyRequest(editorId, charTyped, isSpeculative = true)
  override fun debugDescription(): String = "Speculative type '$charTyped'"
}

class PhantomTypeKeyRequest(val charTyped: Char, override val editorId: TextControlId) : FrontendAsyncRequest(), FrontendEditorActionRequest {
  override fun createModel(): RdRequest = RdTypeKeyRequest(editorId, charTyped, isSpeculative = false)
  override fun debugDescription(): String = "Type '$charTyped'"
}

/** Chooses how an editor action is called, in place of the strategy the backend declared. */
interface FrontendEditorActionHandlerStrategyCustomizer {
  fun getCustomStrategy(actionId: String, editor: Editor, caret: Caret?, dataContext: DataContext): ActionCallStrategyKind?

  companion object {
    @JvmField
    val EP: ExtensionPointName<FrontendEditorActionHandlerStrategyCustomizer> = ExtensionPointName("com.intellij.rdclient.editorActionHandlerStrategyCustomizer")
  }
}

interface FrontendAsyncRawTypedHandlerPolicy {
  fun isAvailable(editor: Editor, charTyped: Char, dataContext: DataContext): Boolean

  companion object {
    private val EP: ExtensionPointName<FrontendAsyncRawTypedHandlerPolicy> = ExtensionPointName("com.intellij.rdclient.asyncRawTypedHandlerPolicy")
    fun getEP(): ExtensionPointName<FrontendAsyncRawTypedHandlerPolicy> = EP
  }
}
