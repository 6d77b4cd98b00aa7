package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.rd.actions.applyPresentationModel
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionBaseModel
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.GroupBaseModel
import com.jetbrains.rd.ide.model.InputEventModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.ShortcutModel
import com.jetbrains.rdclient.FrontendBundle
import com.jetbrains.rdclient.actions.base.ActionContinuation
import com.jetbrains.rdclient.actions.base.BackendCustomComponentAction
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.FrontendActionsFacade
import com.jetbrains.rdclient.permissions.FrontendPermissionHost
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendRebaseSession
import com.jetbrains.rdclient.services.RdActionsSupport
import java.awt.Component
import java.awt.event.InputEvent
import java.awt.event.KeyEvent

internal val LOG: Logger = Logger.getInstance("#com.jetbrains.rdclient.actions.cwm")

interface FrontendActionRegistrationListener {
  fun beforeActionRegistration(models: List<ActionRegistrationModel>) {}
  fun afterActionRegistration(models: List<ActionRegistrationModel>) {}
  fun initialRegistrationDone(models: List<ActionRegistrationModel>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<FrontendActionRegistrationListener> = Topic("FrontendActionRegistrationListener", FrontendActionRegistrationListener::class.java)
  }
}

class Deps {
  class ActionRegistrar {
    private val dynamicUpdates = java.util.concurrent.ConcurrentLinkedQueue<ActionRegistrationModel>()

    fun getUnstubbedAction(actionId: String): AnAction? = ActionManager.getInstance().getAction(actionId)
    fun getActionOrStub(actionId: String): AnAction? = ActionManager.getInstance().getAction(actionId)

    fun registerAction(actionId: String, action: AnAction) {
      ActionManager.getInstance().registerAction(actionId, action)
      RdActionsSupport.getInstance().addBackendAction(RdActionsSupport.getInstance().getBackendActionId(actionId), actionId)
      queueUpdate(actionId, action)
    }

    fun replaceAction(actionId: String, action: AnAction) {
      ActionManager.getInstance().replaceAction(actionId, action)
      RdActionsSupport.getInstance().addBackendAction(RdActionsSupport.getInstance().getBackendActionId(actionId), actionId)
      queueUpdate(actionId, action)
    }

    private fun queueUpdate(actionId: String, action: AnAction) {
      val backendActionId = RdActionsSupport.getInstance().getBackendActionId(actionId)
      val presentation = action.templatePresentation.toModel(action)
      dynamicUpdates += if (action is ActionGroup) GroupBaseModel(presentation, emptyList(), OwnerAccessRequirementsModel(), action.isPopup, backendActionId)
                        else ActionModel(presentation, emptyList(), OwnerAccessRequirementsModel(), null, false, action.isDumbAware, backendActionId)
    }

    fun drainDynamicActionUpdates(): List<ActionRegistrationModel>? {
      val drained = generateSequence { dynamicUpdates.poll() }.toList()
      return drained.ifEmpty { null }
    }
  }

  val actionRegistrar = ActionRegistrar()
  val backend: RdActionsSupport get() = RdActionsSupport.getInstance()
  val keymapManager: KeymapManager get() = KeymapManager.getInstance()
  val permissionHost: FrontendPermissionHost get() = FrontendPermissionHost.getInstance()
  val registrationTopic: FrontendActionRegistrationListener
    get() = ApplicationManager.getApplication().messageBus.syncPublisher(FrontendActionRegistrationListener.TOPIC)
}

fun applyModel(action: AnAction, model: ActionBaseModel) {
  applyPresentationModel(action, action.templatePresentation, model.presentation)
}

fun applyPresentation(group: ActionGroup, model: GroupBaseModel) {
  applyPresentationModel(group, group.templatePresentation, model.presentation)
  group.isPopup = model.isPopup
}

interface FrontendActionOverrideVetoer {
  fun vetoes(frontendActionId: String): Boolean

  companion object {
    @JvmField
    val EP: ExtensionPointName<FrontendActionOverrideVetoer> = ExtensionPointName("com.intellij.rdclient.actionOverrideVetoer")

    fun disallowActionOverride(frontendActionId: String): Boolean = EP.extensionList.any { it.vetoes(frontendActionId) }
  }
}

/** Turns a shortcut model of a kind the frontend does not know into a shortcut. */
interface RemoteShortcutModelTransformer {
  fun transform(model: ShortcutModel): Shortcut?

  companion object {
    @JvmField
    val EP: ExtensionPointName<RemoteShortcutModelTransformer> = ExtensionPointName("com.intellij.rdclient.remoteShortcutModelTransformer")

    fun tryTransformFrom(model: ShortcutModel): Shortcut? = EP.extensionList.firstNotNullOfOrNull { it.transform(model) }
  }
}

interface FrontendPresentationDecorator {
  fun decorate(backendActionId: String, action: AnAction, event: AnActionEvent)

  companion object : FrontendPresentationDecorator {
    @JvmField
    val EP: ExtensionPointName<FrontendPresentationDecorator> = ExtensionPointName("com.intellij.rdclient.presentationDecorator")

    override fun decorate(backendActionId: String, action: AnAction, event: AnActionEvent) =
      EP.extensionList.forEach { it.decorate(backendActionId, action, event) }
  }
}

/**
 * The state of the frontend that an action's call depends on, as time stamps by name: the
 * modification stamp of the document in the context (fragile: replaying the action's own patch
 * changes it) and the caret offset (transient: not sent to the backend).
 */
object ActionTimestampModelProvider {
  const val DOCUMENT = "fragile:document"
  const val CARET = "transient:caret"

  fun createTimestampModelSet(actionId: String, context: DataContext, isUpdate: Boolean): ActionTimestampSetModel {
    val editor = context.getData(CommonDataKeys.EDITOR) ?: return ActionTimestampSetModel()
    return ActionTimestampSetModel(mapOf(DOCUMENT to editor.document.modificationStamp, CARET to editor.caretModel.offset.toLong()))
  }

  fun filterOutTransientTimestamps(model: ActionTimestampSetModel): ActionTimestampSetModel =
    ActionTimestampSetModel(model.timestamps.filterKeys { !it.startsWith("transient:") })

  fun preserveFragileTimestamps(actual: ActionTimestampSetModel, previous: ActionTimestampSetModel): ActionTimestampSetModel =
    ActionTimestampSetModel(actual.timestamps + previous.timestamps.filterKeys { it.startsWith("fragile:") })
}

object FrontendActionTimestampValidator {
  fun validateActualTimestampSetModel(actionId: String, expected: ActionTimestampSetModel, actual: ActionTimestampSetModel): Boolean =
    expected.timestamps.filterKeys { !it.startsWith("fragile:") } == actual.timestamps.filterKeys { !it.startsWith("fragile:") }
}

fun createActionUpdateRequest(actionId: String, place: String, context: DataContext, uiKind: ActionUiKind?, inputEvent: InputEvent?): AsyncActionUpdateRequest =
  AsyncActionUpdateRequest(actionId, place, ActionTimestampModelProvider.createTimestampModelSet(actionId, context, true),
                           uiKind?.javaClass?.simpleName, inputEvent?.toDataModel()?.protocolModel)

class InputEventData(val protocolModel: InputEventModel)

fun InputEvent.toDataModel(): InputEventData =
  InputEventData(InputEventModel(component?.name, modifiersEx, (this as? KeyEvent)?.keyCode, (this as? KeyEvent)?.keyChar))

val Presentation.factoryId: String? get() = getClientProperty(BackendCustomComponentAction.FACTORY_ID)

open class FrontendCallActionRequest(
  private val timestamps: ActionTimestampSetModel,
  val frontendActionId: String,
  private val place: String,
  private val presentation: PresentationModel,
  private val inputEvent: InputEventData?,
  private val isInsideCommand: Boolean,
  val project: Project?,
  val component: Component?,
) : FrontendAsyncRequest() {
  override fun createModel(): RdRequest =
    RdCallActionRequest(ActionTimestampModelProvider.filterOutTransientTimestamps(timestamps), RdActionsSupport.getInstance().getBackendActionId(frontendActionId),
                        place, presentation, inputEvent?.protocolModel, isInsideCommand)

  override fun debugDescription(): String = "Call action $frontendActionId"
}

/** Runs an action on the backend first; when the backend cannot, the frontend's own action runs. */
class FrontendCallActionRequestWithFallback(
  timestamps: ActionTimestampSetModel, frontendActionId: String, place: String, presentation: PresentationModel,
  inputEvent: InputEventData?, isInsideCommand: Boolean, project: Project?, component: Component?,
) : FrontendCallActionRequest(timestamps, frontendActionId, place, presentation, inputEvent, isInsideCommand, project, component) {
  override val isBatchingAllowed: Boolean get() = false

  override fun undo(rebaseSession: FrontendRebaseSession) {
    val action = ActionManager.getInstance().getAction(frontendActionId)
    val local = (action as? BackendDelegatingAction)?.frontendAction ?: action?.takeIf { it !is BackendDelegatingAction } ?: return
    val context = com.intellij.ide.DataManager.getInstance().getDataContext(component)
    // The backend's answer is still being handled here, and requests the local action makes may only follow it.
    ApplicationManager.getApplication().invokeLater {
      com.intellij.openapi.actionSystem.ex.ActionUtil.performActionDumbAwareWithCallbacks(local, AnActionEvent.createFromAnAction(local, null, "fallback", context))
    }
  }

  override fun debugDescription(): String = "Call action $frontendActionId (with fallback)"
}

/** The session's actions facade: its backend calls go to the session's [FrontendAsyncActionHost]. */
class FrontendActionsFacadeImpl(private val session: ClientAppSession) : FrontendActionsFacade {
  override fun backendActionPerformed(frontendActionId: String, event: AnActionEvent) =
    FrontendAsyncActionHost.getInstance(session).execute(frontendActionId, event)

  override fun executeBackendFirst(frontendActionId: String, actionEvent: AnActionEvent) =
    FrontendAsyncActionHost.getInstance(session).executeBackendFirst(frontendActionId, actionEvent)
}

class ExecuteActionContinuation(private val request: FrontendAsyncRequest) : ActionContinuation {
  override suspend fun await() = request.await()
}

open class FrontendAvailabilityMessageService {
  open fun getDisconnectionMessage(): String = FrontendBundle.message("availability.disconnected")
}
