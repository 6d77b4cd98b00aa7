/*
 * Runs a frontend action ahead of the backend and sends it as an RdCallActionRequest carrying the
 * action's timestamp set, backend action id, place, presentation and input event. On redo it
 * rebuilds the data context from the weakly held component and takes a fresh timestamp set. It
 * checks that set against the stored one and gives up if they differ. Otherwise it reruns the
 * action while the session's patch engine records the edits, and the new patch replaces the old
 * one.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.InputEventModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rdclient.requests.FrontendRebaseSession
import com.jetbrains.rdclient.services.AppLevelIdeBackend

import java.awt.Component
import java.lang.ref.WeakReference

class FrontendSpeculativeCallActionRequest(
    initialTimestampSet: ActionTimestampSetModel,
    val frontendActionId: String,
    private val frontendAction: AnAction,
    private val actionPlace: String,
    private val presentationModel: PresentationModel,
    private val inputEventModel: InputEventModel?,
    private val isInsideCommand: Boolean,
    patch: RdPatch?,
    session: ClientAppSession,
    resetUndoHistoryToken: ResetUndoHistoryToken?,
    val weakComponent: WeakReference<Component>,
) : FrontendAsyncRequestWithImmediateResult(session, patch, resetUndoHistoryToken) {
  /**
   * Starts as the set captured when the request was made, and is replaced after each successful
   * redo, so the next validation compares against the latest context.
   */
  private var timestampSetModel: ActionTimestampSetModel = initialTimestampSet

  override fun createModel(): RdRequest {
    // The stored set is filtered first, so the backend only receives the timestamps that
    // filterOutTransientTimestamps keeps.
    val model = ActionTimestampModelProvider.filterOutTransientTimestamps(timestampSetModel)
    // The id the frontend registered is mapped to the backend's id for the same action.
    val actionId = AppLevelIdeBackend.getInstance().getBackendActionId(frontendActionId)
    return RdCallActionRequest(model, actionId, actionPlace, presentationModel, inputEventModel, isInsideCommand)
  }

  override fun debugDescription(): String = "Speculative call action $frontendActionId Patch: ${patch.printToString()}"

  override fun redo(rebaseSession: FrontendRebaseSession): Boolean {
    // The component is held weakly, so it may be gone by the time a rebase redoes the request.
    val component = weakComponent.get()
    // A component whose data context comes back null falls back to the global data context, as a
    // collected component does.
    val context =
      (if (component != null) DataManager.getInstance().getDataContext(component) ?: DataManager.getInstance().dataContext
      else DataManager.getInstance().dataContext)
    val actionTimestampSetModel = ActionTimestampModelProvider.createTimestampModelSet(frontendActionId, context, false)
    // A false result means the action would now run against a different context, so the request is
    // dropped rather than replayed.
    if (!FrontendActionTimestampValidator.validateActualTimestampSetModel(frontendActionId, timestampSetModel, actionTimestampSetModel)) {
      logger.debug { "Cannot execute `$frontendActionId` queued action. Context changed" }
      return false
    }
    // The token is refreshed only after validation passes, so a rejected redo leaves it untouched.
    resetUndoHistoryToken?.refresh()
    // Fragile timestamps from the old set are carried into the fresh set before it replaces the
    // stored one.
    timestampSetModel = ActionTimestampModelProvider.preserveFragileTimestamps(actionTimestampSetModel, timestampSetModel)
    // Passing false for declareOldChanges means only edits made inside the block go into the new
    // patch.
    val newPatch = session.getEngine().recordChanges("Redoing action $frontendActionId", declareOldChanges = false) {
      // The replay always uses the keyboard-shortcut place, whatever actionPlace the request was
      // first sent with.
      val event = AnActionEvent.createFromAnAction(frontendAction, null, ActionPlaces.KEYBOARD_SHORTCUT, context)
      ActionUtil.performActionDumbAwareWithCallbacks(frontendAction, event)
    }
    // Its return value is ignored here, so a successful validation always reports success.
    updatePatchAfterRedo(newPatch)
    return true
  }

  companion object {
    private val logger = logger<FrontendSpeculativeCallActionRequest>()
  }
}
