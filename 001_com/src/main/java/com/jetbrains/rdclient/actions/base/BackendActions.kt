package com.jetbrains.rdclient.actions.base

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Key
import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.actions.cwm.createActionUpdateRequest
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.permissions.FrontendPermissionHost
import com.jetbrains.rdclient.services.RdActionsSupport
import java.awt.BorderLayout
import java.awt.event.InputEvent
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withContext

interface BackendActionTrait {
  val frontendActionId: String
  val backendActionId: String get() = RdActionsSupport.getInstance().getBackendActionId(frontendActionId)
}

interface FrontendActionUpdateTrait {
  fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String, inputEvent: InputEvent?): Boolean {
    val action = ActionManager.getInstance().getAction(frontendActionId) ?: return false
    val local = (action as? BackendDelegatingAction)?.frontendAction ?: action.takeIf { it !is BackendActionTrait } ?: return false
    if (local is EditorAction && local.handler === this) return true
    val event = AnActionEvent(dataContext, presentation ?: local.templatePresentation.clone(), place).also { it.inputEvent = inputEvent }
    local.update(event)
    return event.presentation.isEnabled
  }
}

/** A local action the backend's registration may override in place instead of replacing it. */
interface IBackendDelegatingActionOverride

/**
 * A backend action registered on the frontend: it runs on the backend, or first on the frontend
 * when the local action it took the place of ([frontendAction]) is enabled there.
 */
open class BackendDelegatingAction(
  override val frontendActionId: String,
  val frontendAction: AnAction?,
  val familyName: String?,
  val accessRequirements: OwnerAccessRequirementsModel?,
  private val dumbAware: Boolean,
) : AnAction(), BackendActionTrait, FrontendActionUpdateTrait {
  data class FrontendUpdateResult(val strategy: ActionCallStrategy, val updateResult: Boolean, val isFrontendEnabled: Boolean)

  init {
    frontendAction?.let { templatePresentation.copyFrom(it.templatePresentation) }
    if (accessRequirements != null) FrontendPermissionHost.getInstance().setAccessRequirements(frontendActionId, accessRequirements)
  }

  override val isDumbAware: Boolean get() = dumbAware

  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String, inputEvent: InputEvent?): Boolean {
    val action = frontendAction ?: return false
    val event = AnActionEvent(dataContext, presentation?.clone() ?: action.templatePresentation.clone(), place).also { it.inputEvent = inputEvent }
    action.update(event)
    return event.presentation.isEnabled
  }

  override fun actionPerformed(e: AnActionEvent) {
    val session = e.dataContext.getFrontendAppSession() ?: return frontendAction?.actionPerformed(e) ?: Unit
    val update = e.presentation.getClientProperty(FRONTEND_UPDATE_RESULT)
    val local = frontendAction
    when {
      local != null && update?.isFrontendEnabled == true && update.strategy.isBackendInvolved ->
        FrontendAsyncActionHost.getInstance(session).executeSpeculative(frontendActionId, local, e)
      local != null && update?.isFrontendEnabled == true -> local.actionPerformed(e)
      else -> FrontendAsyncActionHost.getInstance(session).execute(frontendActionId, e)
    }
  }

  companion object {
    @JvmField val FRONTEND_UPDATE_RESULT: Key<FrontendUpdateResult> = Key.create("FRONTEND_UPDATE_RESULT")

    fun getStrategy(frontendActionId: String, dataContext: DataContext): ActionCallStrategy =
      ActionCallPolicy.getInstance().getActionCallStrategy(dataContext, frontendActionId)
  }
}

class BackendDelegatingEditorAction(frontendActionId: String, familyName: String?, isDumbAware: Boolean)
  : BackendDelegatingAction(frontendActionId, null, familyName, null, isDumbAware)

/** A backend toggle: its state is the backend's, which the backend's presentation puts where the platform keeps a toggle's. */
class BackendToggleAction(override val frontendActionId: String) : ToggleAction(), BackendActionTrait {
  override fun isSelected(e: AnActionEvent): Boolean = Toggleable.isSelected(e.presentation)
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val session = e.dataContext.getFrontendAppSession() ?: return
    FrontendAsyncActionHost.getInstance(session).execute(frontendActionId, e)
  }
}

class BackendActionGroup(override val frontendActionId: String, val accessRequirements: OwnerAccessRequirementsModel?) : ActionGroup(), BackendActionTrait {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = AnAction.EMPTY_ARRAY
}

class MergingGroup(val local: ActionGroup, val remote: ActionGroup) : ActionGroup() {
  init {
    templatePresentation.copyFrom(local.templatePresentation)
    isPopup = local.isPopup
  }
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = local.getChildren(e)
}

/**
 * Makes the component of a backend action whose presentation names a backend factory: a holder that takes the control that the
 * factory makes for the action once the backend has sent it.
 */
object BackendCustomComponentAction : CustomComponentAction {
  @JvmField val FACTORY_ID: Key<String> = Key.create("BackendCustomComponentAction.factoryId")
  private val ACTION_ID: Key<String> = Key.create("BackendCustomComponentAction.actionId")

  fun initIfNeeded(backendActionId: String, presentation: Presentation, backendPresentation: PresentationModel) {
    if (backendPresentation.factoryId != null && presentation.getClientProperty(FACTORY_ID) == null) {
      presentation.putClientProperty(FACTORY_ID, backendPresentation.factoryId)
      presentation.putClientProperty(ACTION_ID, RdActionsSupport.getInstance().getFrontendActionId(backendActionId))
      presentation.putClientProperty(ActionUtil.COMPONENT_PROVIDER, this)
    }
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val holder = JPanel(BorderLayout())
    val frontendActionId = presentation.getClientProperty(ACTION_ID) ?: return holder
    // The component belongs to the focused frame's project, and lives as long as the session.
    DataManager.getInstance().dataContextFromFocusAsync.onSuccess { context ->
      val project = CommonDataKeys.PROJECT.getData(context) ?: return@onSuccess
      val session = context.getFrontendAppSession() ?: return@onSuccess
      FrontendAsyncActionHost.getInstance(session).getComponentAsync(frontendActionId, presentation, place, project, Lifetime.Eternal)
        ?.onSuccess { component ->
          if (component != null) {
            holder.add(component)
            holder.revalidate()
          }
        }
    }
    return holder
  }
}

/** What one expansion of a group shares between its passes: the children computed, and the backend ids asked for. */
class InterceptorContextElement(
  val childrenCache: ConcurrentHashMap<ActionGroup, Array<AnAction>>?,
  val backendIds: MutableSet<String>?,
) : AbstractCoroutineContextElement(InterceptorContextElement) {
  companion object Key : CoroutineContext.Key<InterceptorContextElement> {
    suspend fun get(): InterceptorContextElement = coroutineContext[InterceptorContextElement] ?: InterceptorContextElement(null, null)
  }
}

class AsyncActionGroupExpandResponseElement(val value: Deferred<AsyncActionGroupExpandResponse?>)
  : AbstractCoroutineContextElement(AsyncActionGroupExpandResponseElement) {
  companion object Key : CoroutineContext.Key<AsyncActionGroupExpandResponseElement>
}

suspend fun expandActionGroupResult(
  response: AsyncActionGroupExpandResponseElement?,
  updateSession: SuspendingUpdateSession,
  session: ClientAppSession,
  actionId: String,
  place: String,
  context: DataContext,
  uiKind: ActionUiKind,
  presentationFactory: PresentationFactory,
  original: suspend () -> List<AnAction>?,
): List<AnAction>? {
  val element = response ?: AsyncActionGroupExpandResponseElement(CompletableDeferred(
    session.protocol.asyncActionsModel.expand.startSuspending(createActionUpdateRequest(actionId, place, context, uiKind, null))))
  return withContext(element) { original() }
}

interface ActionContinuation {
  suspend fun await()
}

class ActionContinuationHolder : AbstractCoroutineContextElement(ActionContinuationHolder) {
  @set:JvmName("assignContinuation")
  var continuation: ActionContinuation? = null

  fun setContinuation(continuation: ActionContinuation?) { this.continuation = continuation }

  companion object Key : CoroutineContext.Key<ActionContinuationHolder>
}

@JvmField
val BACKEND_ACTION_CONTINUATION_KEY: DataKey<ActionContinuationHolder> = DataKey.create("BACKEND_ACTION_CONTINUATION_KEY")

suspend fun getActionContinuationHolder(): ActionContinuationHolder? = coroutineContext[ActionContinuationHolder]

interface FrontendActionExecutionListener {
  fun beforeActionExecuted(frontendActionId: String, onBackend: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<FrontendActionExecutionListener> = Topic("FrontendActionExecutionListener", FrontendActionExecutionListener::class.java)
  }
}

fun FrontendActionExecutionListener.beforeActionExecutedOnBackend(frontendActionId: String) = beforeActionExecuted(frontendActionId, true)
