// Stand-in for the generated protocol models of actions: registrations, presentations, shortcuts and the async actions model.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

enum class ActionCallStrategyKind { FrontendOnly, FrontendFirst, Backend, BackendWhenAvailableByHint, BackendWithFrontendUpdate }

enum class KeyboardGestureActionModifierType { HOLD, DOUBLE_CLICK }

/** What an action looks like: the backend's answer to an update. */
data class PresentationModel(
  val text: String? = null,
  val description: String? = null,
  val icon: IconModel? = null,
  val isEnabled: Boolean = true,
  val isVisible: Boolean = true,
  val isPopupGroup: Boolean = false,
  val toggled: Boolean? = null,
  /** The backend factory that makes the action's component, if it has one. */
  val factoryId: String? = null,
)

/** Who may run an action; empty means anyone. */
data class OwnerAccessRequirementsModel(val requirements: List<String> = emptyList())

abstract class ActionRegistrationModel

abstract class ActionModelWithId(val actionId: String) : ActionRegistrationModel()

open class ActionBaseModel(
  val presentation: PresentationModel,
  val keymapShortcutsList: List<KeymapShortcutsModel>,
  val accessRequirements: OwnerAccessRequirementsModel,
  val remoteBehaviour: String?,
  val pullingUpdate: Boolean,
  val isDumbAware: Boolean,
  actionId: String,
) : ActionModelWithId(actionId)

class ActionModel(presentation: PresentationModel, keymapShortcutsList: List<KeymapShortcutsModel>, accessRequirements: OwnerAccessRequirementsModel,
                  remoteBehaviour: String?, pullingUpdate: Boolean, isDumbAware: Boolean, actionId: String)
  : ActionBaseModel(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, pullingUpdate, isDumbAware, actionId)

class ToggleActionModel(presentation: PresentationModel, keymapShortcutsList: List<KeymapShortcutsModel>, accessRequirements: OwnerAccessRequirementsModel,
                        remoteBehaviour: String?, pullingUpdate: Boolean, isDumbAware: Boolean, actionId: String)
  : ActionBaseModel(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, pullingUpdate, isDumbAware, actionId)

class EditorActionModel(presentation: PresentationModel, keymapShortcutsList: List<KeymapShortcutsModel>, accessRequirements: OwnerAccessRequirementsModel,
                        remoteBehaviour: String?, pullingUpdate: Boolean, isDumbAware: Boolean, actionId: String,
                        val callStrategy: ActionCallStrategyKind)
  : ActionBaseModel(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, pullingUpdate, isDumbAware, actionId)

open class GroupBaseModel(
  val presentation: PresentationModel,
  val keymapShortcutsList: List<KeymapShortcutsModel>,
  val accessRequirements: OwnerAccessRequirementsModel,
  val isPopup: Boolean,
  actionId: String,
) : ActionModelWithId(actionId)

class SeparatorModel(val text: String?) : ActionRegistrationModel()

class ActionStubModel(actionId: String, val debugInfo: String) : ActionModelWithId(actionId)

class ActionReferenceModel(actionId: String) : ActionModelWithId(actionId)

abstract class ShortcutModel

data class KeyStrokeModel(val keyChar: Char, val keyCode: Int, val modifiers: Int, val onKeyRelease: Boolean)

class KeyboardShortcutModel(val firstKeyStroke: KeyStrokeModel, val secondKeyStroke: KeyStrokeModel?) : ShortcutModel()

class KeyboardModifierGestureShortcutModel(val stroke: KeyStrokeModel, val type: KeyboardGestureActionModifierType) : ShortcutModel()

class MouseShortcutModel(val button: Int, val modifiers: Int, val clickCount: Int) : ShortcutModel()

class PressureShortcutModel(val stage: Double) : ShortcutModel()

class KeymapShortcutsModel(val keymapName: String, val shortcuts: List<ShortcutModel>)

class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)

class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)

class AsyncActionGroupExpandResponse(
  val presentations: List<ActionIdAndPresentationModel>,
  val children: List<GroupIdAndChildrenModel>?,
  val inlineActions: List<GroupIdAndChildrenModel>,
)

/** What the frontend knows when it asks: per-data timestamps, so the backend can tell a stale request. */
class ActionTimestampSetModel(val timestamps: Map<String, Long> = emptyMap())

class AsyncActionUpdateRequest(val actionId: String, val place: String, val timestamps: ActionTimestampSetModel, val uiKind: String?, val inputEvent: InputEventModel?)

class AsyncActionRearrangeRequest(val place: String, val timestamps: ActionTimestampSetModel, val actionIds: List<String>)

class ActionComponentRequest(val actionId: String, val place: String, val factoryId: String, val projectId: ProjectModelId?)

/** An input event as sent to the backend. */
class InputEventModel(val component: String?, val modifiers: Int, val keyCode: Int?, val keyChar: Char?)

class RdCallActionRequest(
  val timestamps: ActionTimestampSetModel,
  val actionId: String,
  val place: String,
  val presentation: PresentationModel,
  val inputEvent: InputEventModel?,
  val isInsideCommand: Boolean,
) : RdRequest()

class ProjectModelId(val value: String)

/** The backend's actions: registrations it pushes, and the calls the frontend makes. */
class AsyncActionsModel {
  val registerActions = Signal<List<ActionRegistrationModel>>()
  val syncRegisteredActions = Signal<List<ActionRegistrationModel>>()
  val update = RdCall<AsyncActionUpdateRequest, PresentationModel?>("update")
  val rearrange = RdCall<AsyncActionRearrangeRequest, AsyncActionGroupExpandResponse?>("rearrange")
  val expand = RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse?>("expand")
  val getComponent = RdCall<ActionComponentRequest, com.jetbrains.ide.model.uiautomation.BeControl?>("getComponent")
}

val IProtocol.asyncActionsModel: AsyncActionsModel get() = getOrCreateExtension(AsyncActionsModel::class.java) { AsyncActionsModel() }

@JvmName("asyncActionsModelOf")
fun getAsyncActionsModel(protocol: IProtocol): AsyncActionsModel = protocol.asyncActionsModel
