/*
 * Routes IDE action invocations from the frontend to a backend over the rd protocol. execute and
 * executeBackendFirst go through submitActionRequest: checkActionAccess gates on connection and
 * permissions, then a call request is built from a timestamp model set, the presentation model,
 * the input-event window and a command flag, submitted through FrontendAsyncRequestExecutor and
 * stored as a continuation in the data context. executeSpeculative runs the action locally while
 * recording a patch and submits that patch with its request. getComponentAsync asks the backend
 * for a custom component and binds the returned control. On disconnect the listener cancels
 * pending action updates and every job in expandJobs.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.cancelAllUpdates
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.ex.StatusBarEx
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.ide.requests.recordChanges
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.platform.util.project
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rdclient.actions.base.BACKEND_ACTION_CONTINUATION_KEY
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.patches.engine
import com.jetbrains.rdclient.permissions.FrontendPermissionHost
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken
import com.jetbrains.rdclient.services.AppLevelIdeBackend
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.services.IdeBackendListener

import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.ref.WeakReference

import javax.swing.JComponent

import kotlinx.coroutines.Job

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.Promise

/**
 * One instance per client app session, obtained through session.service(); its serviceLifetime
 * bounds component requests.
 */
class FrontendAsyncActionHost(private val session: ClientAppSession) : LifetimedService() {
  companion object {
    private val logger = logger<FrontendAsyncActionHost>()

    fun getInstance(session: ClientAppSession): FrontendAsyncActionHost = session.service()

    @Deprecated("Use an overload with client app session")
    @ApiStatus.ScheduledForRemoval
    fun getInstance(project: Project): FrontendAsyncActionHost = getInstance(project.frontendProjectSession.appSession)
  }

  /**
   * Thread-safe set of jobs; onConnectionDropped cancels each job in it but does not remove any.
   */
  private val expandJobs: MutableSet<Job> = ContainerUtil.newConcurrentSet()

  @RequiresEdt
  fun execute(frontendActionId: String, event: AnActionEvent) {
    // Builds a plain FrontendCallActionRequest.
    submitActionRequest(frontendActionId, event, false)
  }

  @RequiresEdt
  fun executeBackendFirst(frontendActionId: String, event: AnActionEvent) {
    // Same path as execute, except that submitActionRequest builds the
    // FrontendCallActionRequestWithFallback variant.
    submitActionRequest(frontendActionId, event, true)
  }

  /**
   * Returns null when the presentation carries no backend component factory.
   */
  fun getComponentAsync(
    frontendActionId: String,
    presentation: Presentation,
    place: String,
    project: Project,
    componentLifetime: Lifetime,
  ): Promise<JComponent?>? {
    // Without a factory id it returns before any protocol call, so callers must tell a null
    // promise apart from a promise that resolves to null.
    val factoryId = presentation.factoryId ?: return null
    val model = AppLevelIdeBackend.getInstance().getBackendActionId(frontendActionId)
    val request = ActionComponentRequest(model, place, factoryId, project.rdProjectId)
    // The request is cancelled as soon as either the component or this service ends.
    val lifetime = componentLifetime.intersect(serviceLifetime)
    return session.protocol.asyncActionsModel
      .getComponent.start(lifetime, request)
      .toAsyncPromise(lifetime) {
        // Binds under the same intersected lifetime; a null control resolves to a null component.
        bindControlView(presentation, place, lifetime, it)
      }
  }

  @RequiresEdt
  private fun submitActionRequest(frontendActionId: String, event: AnActionEvent, backendFirst: Boolean) {
    val context = event.dataContext
    val place = event.place
    // On denied access it returns early, so nothing is submitted and no continuation is set.
    if (!checkActionAccess(frontendActionId, event.inputEvent, place, context.project)) return
    val contextElement = ActionTimestampModelProvider.createTimestampModelSet(frontendActionId, event.dataContext, false)

    val request = event.presentation.toModel(null).let { beP ->
      val window = event.inputEvent?.toDataModel()

      // True only when the action is invoked while a command is already running.
      val command = CommandProcessor.getInstance().currentCommand != null

      // The context component travels with the request, whichever variant is chosen.
      val component = PlatformDataKeys.CONTEXT_COMPONENT.getData(context)
      if (backendFirst)
        FrontendCallActionRequestWithFallback(contextElement, frontendActionId, place, beP, window, command, context.project, component)
      else
        FrontendCallActionRequest(contextElement, frontendActionId, place, beP, window, command, context.project, component)
    }

    // Submission comes first; the continuation below wraps the same request object.
    FrontendAsyncRequestExecutor.getInstance(session).submitRequest(request)

    // Set only when the data context provides BACKEND_ACTION_CONTINUATION_KEY; otherwise the safe
    // call skips it.
    BACKEND_ACTION_CONTINUATION_KEY.getData(context)?.continuation = ExecuteActionContinuation(request)
  }

  private fun checkActionAccess(frontendActionId: String, inputEvent: InputEvent?, place: String, project: Project?): Boolean {
    // The connection is checked before permissions, so a disconnected session shows the balloon
    // even for actions with requirements.
    if (!session.isConnected.value) {
      showDisconnectedBalloon(inputEvent)
      return false
    }

    val host = FrontendPermissionHost.getInstance()
    // A null result means the action has no access requirements and is allowed.
    val requirements = host.getAccessRequirements(frontendActionId) ?: return true
    if (!host.areSatisfied(requirements)) {
      // The permission host gets the event and place so it can report the refusal to the user.
      host.notifyNotPermitted(frontendActionId, inputEvent, place, project)
      return false
    }

    return true
  }

  private fun showDisconnectedBalloon(inputEvent: InputEvent?) {
    val reason = service<FrontendAvailabilityMessageService>().getDisconnectionMessage()
    val readOnlyHint = HintUtil.createWarningLabel(reason)
    val balloonBuilder = JBPopupFactory.getInstance()
      .createBalloonBuilder(readOnlyHint)
      .setAnimationCycle(0)
      .setFillColor(HintUtil.getWarningColor())
      .setBorderColor(HintUtil.getHintBorderColor())
    val balloon = balloonBuilder.createBalloon()

    // A mouse event anchors the balloon at the pointer; keyboard or missing events fall back to
    // the focused context, resolved asynchronously.
    val event = inputEvent
    if (event is MouseEvent) {
      balloon.show(RelativePoint(event), Balloon.Position.above)
    }
    else {
      DataManager.getInstance().dataContextFromFocusAsync.onSuccess {
        showBalloonAtFocus(balloon, it)
      }
    }
  }

  // Shows the balloon at the editor caret, or falls back to a status bar warning
  private fun showBalloonAtFocus(balloon: Balloon, dataContext: DataContext) {
    val editor = PlatformDataKeys.EDITOR.getData(dataContext)
    if (editor != null) {
      // Converts the primary caret offset to a point in the editor content component's
      // coordinates.
      val visualPosition = editor.caretModel.primaryCaret.offset.let(editor::offsetToXY)
      balloon.show(RelativePoint(editor.contentComponent, visualPosition), Balloon.Position.above)
    }
    else {
      // Without an editor the same message goes to the project frame's status bar; if there is no
      // frame or the status bar is not a StatusBarEx, nothing is shown.
      val statusBar = WindowManager.getInstance().getIdeFrame(dataContext.project)?.statusBar as? StatusBarEx
      statusBar?.notifyProgressByBalloon(
        MessageType.WARNING,
        service<FrontendAvailabilityMessageService>().getDisconnectionMessage(),
      )
    }
  }

  fun executeSpeculative(frontendActionId: String, frontendAction: AnAction, actionEvent: AnActionEvent) {
    val inputEvent = actionEvent.inputEvent

    val place = actionEvent.place
    // The same gate as submitActionRequest, run before the action executes locally.
    if (!checkActionAccess(frontendActionId, inputEvent, place, actionEvent.project)) return

    val contextElement = ActionTimestampModelProvider.createTimestampModelSet(frontendActionId, actionEvent.dataContext, false)
    val beP = actionEvent.presentation.toModel(null)
    // Only the protocol model of the input event is kept, unlike submitActionRequest, which passes
    // the whole data model.
    val beE = inputEvent?.toDataModel()?.protocolModel

    val command = CommandProcessor.getInstance().currentCommand != null

    val editor = PlatformDataKeys.EDITOR.getData(actionEvent.dataContext)
    // An undo-reset token is made only when an editor is present; otherwise null is passed on.
    val resetUndoHistoryToken = editor?.let { createResetUndoHistoryToken(it) }

    // The action runs locally inside recordChanges; if no patch comes back the method returns
    // without submitting, even though the action has already run.
    val patch = session.engine.recordChanges("Executing speculative action $frontendActionId") {
      ActionUtil.performActionDumbAwareWithCallbacks(frontendAction, actionEvent)
    } ?: return

    // The component is held through a WeakReference, so the pending request does not keep it
    // reachable.
    val component = actionEvent.dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
    val callActionSpeculativelyRequest = FrontendSpeculativeCallActionRequest(contextElement, frontendActionId,
                                                                              frontendAction, actionEvent.place, beP, beE, command,
                                                                              patch, session,
                                                                              resetUndoHistoryToken, WeakReference(component))

    FrontendAsyncRequestExecutor.getInstance(session).submitRequest(callActionSpeculativelyRequest)
  }

  internal class MyIdeBackendListener : IdeBackendListener {
    /**
     * Only a drop of the connection acts; reconnects are ignored.
     */
    override fun isConnectedChanged(backend: IdeBackend, isConnected: Boolean) {
      if (!isConnected) {
        getInstance(backend.project.frontendProjectSession.appSession).onConnectionDropped()
      }
    }
  }

  private fun onConnectionDropped() {
    // Cancels all pending action updates, then every tracked job.
    cancelAllUpdates("connection dropped")
    expandJobs.forEach { it.cancel() }
  }
}

/**
 * Attaches the presentation and place to the control as extensions under fixed keys before its
 * view is created for the given lifetime; a null control yields null.
 */
private fun bindControlView(presentation: Presentation,
                            place: String,
                            lifetime: Lifetime,
                            control: BeControl?): JComponent? {
  control?.getOrCreateExtension("BeUtil.presentation", Presentation::class) { presentation }
  control?.getOrCreateExtension("BeUtil.place", String::class) { place }
  return control?.getView(lifetime)
}
