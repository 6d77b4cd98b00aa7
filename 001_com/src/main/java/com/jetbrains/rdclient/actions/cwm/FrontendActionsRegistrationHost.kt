/*
 * Turns action, group, separator and shortcut models received from the backend into frontend
 * actions, registering new ones, wrapping or replacing existing ones, and adding the models'
 * keymap shortcuts. When an application session starts, AsyncActionsModelInitializer calls
 * bindModel. bindModel subscribes onRegisterActions to the protocol's registerActions signal and
 * starts a loop that pushes drained dynamic updates back to the backend. Bulk batches and single
 * registrations made through processRegistration both call registerModel while holding `lock`, and
 * the first bulk batch completes initialRegistrationDoneJob. mergeChildren diffs a group's current
 * children against a new backend child list, comparing actions by their mapped frontend ids.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.ide.ui.customization.CustomisedActionGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.KeyboardGestureAction
import com.intellij.openapi.actionSystem.KeyboardModifierGestureShortcut
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.MouseShortcut
import com.intellij.openapi.actionSystem.PressureShortcut
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.keymap.Keymap
import com.intellij.util.containers.HashingStrategy
import com.intellij.util.diff.Diff
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.ide.model.ActionBaseModel
import com.jetbrains.rd.ide.model.ActionModelWithId
import com.jetbrains.rd.ide.model.ActionReferenceModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.ActionStubModel
import com.jetbrains.rd.ide.model.EditorActionModel
import com.jetbrains.rd.ide.model.GroupBaseModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.KeyStrokeModel
import com.jetbrains.rd.ide.model.KeyboardGestureActionModifierType
import com.jetbrains.rd.ide.model.KeyboardModifierGestureShortcutModel
import com.jetbrains.rd.ide.model.KeyboardShortcutModel
import com.jetbrains.rd.ide.model.KeymapShortcutsModel
import com.jetbrains.rd.ide.model.MouseShortcutModel
import com.jetbrains.rd.ide.model.PressureShortcutModel
import com.jetbrains.rd.ide.model.SeparatorModel
import com.jetbrains.rd.ide.model.ShortcutModel
import com.jetbrains.rd.ide.model.ToggleActionModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rdclient.actions.base.BackendActionGroup
import com.jetbrains.rdclient.actions.base.BackendActionTrait
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.BackendDelegatingEditorAction
import com.jetbrains.rdclient.actions.base.BackendToggleAction
import com.jetbrains.rdclient.actions.base.IBackendDelegatingActionOverride
import com.jetbrains.rdclient.actions.replaceActionCopyPresentation
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler

import java.awt.event.KeyEvent
import javax.swing.KeyStroke

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Application-level service whose single instance is obtained through getInstance; its state is
 * the registration lock, the completion job and the flag that says whether a session has bound the
 * model.
 */
@Service(Service.Level.APP)
@ApiStatus.Internal
class FrontendActionsRegistrationHost {
  /**
   * Created on first access, so constructing the service does not build Deps until a registration
   * path first needs it.
   */
  private val deps by lazy { Deps() }

  /**
   * Held around every registerModel call, in processRegistration and in onRegisterActions, so a
   * single-model registration cannot interleave with a bulk batch.
   */
  internal val lock = Any()
  /**
   * Completed by onRegisterActions with the outcome of its batch. Completing an already completed
   * deferred has no effect, so only the first batch decides the result, and a failed batch leaves
   * it completed exceptionally.
   */
  internal val initialRegistrationDoneJob: CompletableDeferred<Unit> = CompletableDeferred()
  /**
   * Set by bindModel. Without this flag, callers on a frontend whose session never binds the model
   * would wait on a job that nobody completes.
   */
  private val initialRegistrationRequested = AtomicBoolean(false)

  /**
   * Returns a function that awaits the initial registration of actions once it has been requested.
   */
  val waitForInitialRegistration: suspend () -> Unit
    get() {
      // The flag is read when the getter runs, so a function obtained before bindModel returns
      // immediately even if registration starts later.
      if (initialRegistrationRequested.get()) {
        return { initialRegistrationDoneJob.await() }      // registration was requested: wait until it completes
      }
      else {
        return { }
      }
    }

  /**
   * Runs once per application session through AsyncActionsModelInitializer. The flag is set before
   * subscribing, so a waiter that asks after this point always gets the awaiting function.
   */
  private fun bindModel(lifetime: Lifetime, session: ClientAppSession) {

    initialRegistrationRequested.set(true)

    val asyncActionsModel = session.protocol.asyncActionsModel

    asyncActionsModel.registerActions.advise(lifetime) { onRegisterActions(lifetime, this, it) }

    // The loop ends when the lifetime ends and cancels the coroutine at delay. Every 10000 ms it
    // drains pending dynamic updates and fires them only when the drain returns a non-null model.
    lifetime.async {
      while (true) {
        delay(10000)
        deps.actionRegistrar.drainDynamicActionUpdates()?.let { dynamicRegistrationModel ->
          asyncActionsModel.syncRegisteredActions.fire(dynamicRegistrationModel)
        }
      }
    }
  }

  /**
   * Registers one model without forcing replacement, so a model whose mapped id already resolves
   * to an action gets that action back unchanged. Listeners are notified before and after, outside
   * the lock.
   */
  internal fun processRegistration(model: ActionRegistrationModel): AnAction? {
    val models = listOf(model)
    deps.registrationTopic.beforeActionRegistration(models)
    val action = synchronized(lock) {
      registerModel(model, forceReplace = false)
    }
    deps.registrationTopic.afterActionRegistration(models)
    return action
  }

  /**
   * Dispatches on the model type. When forceReplace is false, any ActionModelWithId whose mapped
   * frontend id already has an unstubbed action returns that action early, without applying the
   * model or shortcuts. onRegisterActions passes true, so every model in a batch goes through its
   * type-specific path.
   */
  private fun registerModel(model: ActionRegistrationModel, forceReplace: Boolean): AnAction? {
    if (!forceReplace && model is ActionModelWithId) {
      val frontendActionId = deps.backend.getFrontendActionId(model.actionId)
      val action = deps.actionRegistrar.getUnstubbedAction(frontendActionId)
      if (action != null) {
        return action
      }
    }
    return when (model) {
      is GroupBaseModel -> registerGroup(model)
      is ActionBaseModel -> registerActionBase(model)
      is SeparatorModel -> Separator.create(model.text)
      is ActionStubModel -> {
        // This existence check uses the backend id as given, while the lookup below uses the
        // mapped frontend id.
        if (deps.actionRegistrar.getActionOrStub(model.actionId) == null) {
          LOG.trace {
            "Action is blacklisted by backend but has no frontend counterpart with such id: ${model.debugInfo}"
          }
        }
        deps.actionRegistrar.getUnstubbedAction(deps.backend.getFrontendActionId(model.actionId))
      }
      is ActionReferenceModel -> {
        // A reference registers nothing; it only resolves the existing action, and a null result
        // is logged and returned for the caller to skip.
        val frontendActionId = deps.backend.getFrontendActionId(model.actionId)
        deps.actionRegistrar.getUnstubbedAction(frontendActionId).also {
          if (it == null) {
            LOG.error("Cannot get action by ID '${model.actionId}'")
          }
        }
      }
      else -> {
        LOG.error("Unexpected model type: ${model::class.java.simpleName}")
        null
      }
    }
  }

  /**
   * Checks run in a fixed order. An existing override action only has the model applied to it. An
   * empty, frontend-handled or vetoed action is kept untouched. Only after both checks is a
   * backend-delegating action created and registered.
   */
  private fun registerActionBase(model: ActionBaseModel): AnAction? {
    val frontendActionId = deps.backend.getFrontendActionId(model.actionId)

    val oldAction = deps.actionRegistrar.getUnstubbedAction(frontendActionId)

    // Do not replace already known actions
    if (oldAction is IBackendDelegatingActionOverride) {
      applyModel(oldAction, model)
      return oldAction
    }
    // Empty, frontend-handled and vetoed actions are kept as they are
    if (oldAction is EmptyAction ||
        (oldAction != null && isFrontendHandled(oldAction, model)) ||
        (oldAction != null && FrontendActionOverrideVetoer.disallowActionOverride(frontendActionId))) {
      // The same trace text is logged for all three keep-as-is cases.
      LOG.trace {
        "Action $frontendActionId will not be overridden by backend action ${model.actionId} because the override was vetoed"
      }
      return oldAction
    }

    LOG.trace {
      "Registering action: ${model.actionId}"
    }

    // Editor actions may be returned as they are, with a new handler
    val action = createAction(model, frontendActionId, oldAction)

    // Only the editor-action path in createAction returns the old instance. That instance is
    // already registered, so it is neither re-registered nor given shortcuts again.
    if (oldAction == action) {
      // reuse the object in the action system
      return action
    }

    // Only a brand-new id gets applyModel before registration. A replacement goes through
    // replaceActionCopyPresentation instead.
    if (oldAction == null) {
      applyModel(action, model)
      deps.actionRegistrar.registerAction(frontendActionId, action)
    }
    else {
      replaceActionCopyPresentation(frontendActionId, action, deps.actionRegistrar)
    }

    // Shortcuts are applied both for new registrations and for replacements.
    applyKeymapShortcuts(frontendActionId, model.keymapShortcutsList)

    return action
  }

  /**
   * Whether the local action is handled on the frontend and the backend does not declare another behavior for it.
   */
  private fun isFrontendHandled(oldAction: AnAction, model: ActionBaseModel): Boolean {
    val localBehavior = ActionRemoteBehaviorSpecification.getActionBehavior(oldAction)
    val remoteBehavior = model.remoteBehaviour.toRemoteBehavior()
    if ((remoteBehavior != null) && (remoteBehavior != localBehavior)) {
      // the backend declares a different behavior
      return false
    }

    return localBehavior == ActionRemoteBehavior.FrontendOnly || localBehavior == ActionRemoteBehavior.FrontendThenBackend
  }

  private fun applyKeymapShortcuts(actionId: String, keymapShortcutsList: List<KeymapShortcutsModel>) {
    // Keymap names that do not resolve are skipped. Because addKeymapShortcuts leaves alone any
    // keymap that already has shortcuts for the id, a keymap named twice in the list takes only
    // the entry nearest the end, since the list is walked in reverse.
    for (keymapShortcuts in keymapShortcutsList.asReversed()) {
      deps.keymapManager.getKeymap(keymapShortcuts.keymapName)?.let { keymap ->
        addKeymapShortcuts(keymap, actionId, keymapShortcuts.shortcuts)
      }
    }

    // This runs over every keymap after the additions, so uppercase-letter shortcuts added just
    // above are removed as well.
    for (keymap in deps.keymapManager.allKeymaps) {
      removeUpperLetterShortcuts(keymap, actionId)
    }
  }

  private fun addKeymapShortcuts(keymap: Keymap, actionId: String, shortcutModels: List<ShortcutModel>) {
    // Shortcuts are only added to a keymap that has none for this id, so existing bindings are
    // never extended or overwritten.
    if (keymap.getShortcuts(actionId).isNotEmpty()) return

    for (model in shortcutModels) {
      // Models that cannot be converted are skipped one by one; the rest of the list is still
      // added.
      val shortcut = model.toShortcut() ?: continue
      keymap.addShortcut(actionId, shortcut)
    }
  }

  private fun removeUpperLetterShortcuts(keymap: Keymap, actionId: String) {
    for (shortcut in keymap.getShortcuts(actionId)) {
      if (shortcut.isUpperLetter()) {
        keymap.removeShortcut(actionId, shortcut)
      }
    }
  }

  /**
   * Shortcut subtypes not matched here go to RemoteShortcutModelTransformer, and a null result
   * makes the caller drop that shortcut.
   */
  private fun ShortcutModel.toShortcut(): Shortcut? {
    return when (this) {
      is KeyboardModifierGestureShortcutModel -> toModifierGestureShortcut()
      is KeyboardShortcutModel -> toKeyboardShortcut()
      is MouseShortcutModel -> toMouseShortcut()
      is PressureShortcutModel -> toPressureShortcut()
      else -> RemoteShortcutModelTransformer.tryTransformFrom(this)
    }
  }

  private fun KeyboardModifierGestureShortcutModel.toModifierGestureShortcut(): Shortcut {
    return KeyboardModifierGestureShortcut.newInstance(type.toModifierType(), stroke.toKeyStroke())
  }

  private fun KeyboardShortcutModel.toKeyboardShortcut(): KeyboardShortcut {
    return KeyboardShortcut(firstKeyStroke.toKeyStroke(), secondKeyStroke?.toKeyStroke())
  }

  private fun MouseShortcutModel.toMouseShortcut(): MouseShortcut {
    return MouseShortcut(button, modifiers, clickCount)
  }

  private fun PressureShortcutModel.toPressureShortcut(): PressureShortcut {
    return PressureShortcut(stage)
  }

  private fun KeyStrokeModel.toKeyStroke(): KeyStroke {
    // With CHAR_UNDEFINED the stroke is built from the key code, modifiers and onKeyRelease.
    // Otherwise it is built from the character and modifiers, and onKeyRelease is not used.
    return if (keyChar == KeyEvent.CHAR_UNDEFINED)
      KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease)
    else
      KeyStroke.getKeyStroke(keyChar, modifiers)
  }

  /**
   * The when is exhaustive over both enum values, so a new modifier type fails to compile until it
   * is mapped here.
   */
  private fun KeyboardGestureActionModifierType.toModifierType(): KeyboardGestureAction.ModifierType =
    when (this) {
      KeyboardGestureActionModifierType.HOLD -> KeyboardGestureAction.ModifierType.hold
      KeyboardGestureActionModifierType.DOUBLE_CLICK -> KeyboardGestureAction.ModifierType.dblClick
    }

  private fun createAction(model: ActionBaseModel,
                           frontendActionId: String,
                           oldAction: AnAction?): AnAction {
    // For editor models, a new id gets a BackendDelegatingEditorAction. An existing EditorAction
    // keeps its instance and has its handler wrapped in FrontendAsyncEditorActionHandler. The
    // instanceof check prevents wrapping twice when the same model is registered again. Any other
    // existing action throws, which onRegisterActions captures in runCatching and
    // processRegistration lets propagate.
    if (model is EditorActionModel) {
      if (oldAction == null) {
        return BackendDelegatingEditorAction(frontendActionId, familyName = null, isDumbAware = model.isDumbAware)
      }
      if (oldAction is EditorAction) {
        val oldHandler = oldAction.handler
        if (oldHandler is FrontendAsyncEditorActionHandler)
          return oldAction
        val newHandler = FrontendAsyncEditorActionHandler(frontendActionId, oldHandler, model.callStrategy)
        oldAction.setupHandler(newHandler)
        return oldAction
      }
      else {
        throw IllegalStateException("$frontendActionId is not editor action")
      }
    }

    // Toggle actions neither wrap the old action nor receive access requirements.
    if (model is ToggleActionModel) {
      return BackendToggleAction(frontendActionId)
    }

    val accessRequirements=   deps.permissionHost.createAccessRequirements(model.accessRequirements)

    // The default delegating action keeps a reference to the old action, which may be null.
    return BackendDelegatingAction(frontendActionId, oldAction, familyName = null, accessRequirements = accessRequirements, model.isDumbAware)
  }

  /**
   * An existing non-group action with the same id is an error and yields null. An existing group
   * not marked BackendOnly is kept and only gets shortcuts. Otherwise a BackendActionGroup is
   * built. It is registered with shortcuts when the id is new, or it replaces the BackendOnly
   * group without applying shortcuts.
   */
  private fun registerGroup(model: GroupBaseModel): AnAction? {
    val frontendActionId = deps.backend.getFrontendActionId(model.actionId)

    val oldAction = deps.actionRegistrar.getUnstubbedAction(frontendActionId)
    if (oldAction != null && oldAction !is ActionGroup) {
      LOG.error("Tried to replace '$frontendActionId' action with group.")
      return null
    }
    else {
      // Cast statement so the following lines treat oldAction as a nullable ActionGroup.
      oldAction as ActionGroup?
      val localBehavior = oldAction?.let { ActionRemoteBehaviorSpecification.getActionBehavior(it) }
      if (oldAction != null && localBehavior != ActionRemoteBehavior.BackendOnly) {

        applyKeymapShortcuts(frontendActionId, model.keymapShortcutsList)
        return oldAction
      }
      else {
        val accessRequirements=   deps.permissionHost.createAccessRequirements(model.accessRequirements)

        val backendGroup = BackendActionGroup(frontendActionId,  accessRequirements)
        applyPresentation(backendGroup, model)
        if (oldAction == null) {
          deps.actionRegistrar.registerAction(frontendActionId, backendGroup)
          applyKeymapShortcuts(frontendActionId, model.keymapShortcutsList)
        }
        else {
          deps.actionRegistrar.replaceAction(frontendActionId, backendGroup)
        }

        return backendGroup
      }
    }
  }

  /**
   * Returns the merged child list. New children are registered through processRegistration, and
   * models resolving to null are dropped. Every action, old and new, is keyed by its mapped
   * frontend id, and a diff over those ids drives the merge. Ids that vanished from either side's
   * original list are filtered out at the end.
   */
  fun mergeChildren(group: ActionGroup,
                    oldChildren: Array<AnAction>,
                    oldChildrenOriginal: List<AnAction>?,
                    newResponse: GroupIdAndChildrenModel,
                    newResponseOriginal : GroupIdAndChildrenModel?,
                    idProvider: (AnAction)-> String,
                    groupMerger: ((ActionGroup,ActionGroup)->ActionGroup)?): List<AnAction> {
    // Frontend id of every known action
    val backendActionsOriginalToMappedId = HashMap<AnAction, String>()
    // Frontend ids that differ from their backend ids
    val mappedIds = HashSet<String>()
    val newResponseActions = newResponse.children.mapNotNullTo(ArrayList<AnAction>(newResponse.children.size)) { it ->
      val action = processRegistration(it) ?: return@mapNotNullTo null
      val id = idProvider(action)
      backendActionsOriginalToMappedId.put(action, mapActionId(id, mappedIds))
      action
    }

    for (action in oldChildren) {
      val id = idProvider(action)
      backendActionsOriginalToMappedId.put(action, mapActionId(id, mappedIds))
    }


    // Mapped ids of the new actions
    val existingMappedActionIds = HashSet<String?>()
    for (action in newResponseActions) {
      existingMappedActionIds.add(backendActionsOriginalToMappedId[action])
    }

    // Ids of the original new response that are not among the new actions
    val removedMappedIds = newResponseOriginal?.children?.mapNotNull { mapModelId(it, mappedIds) }?.filter {
      id ->
      !existingMappedActionIds.contains(id)
    }?.toHashSet() ?: emptySet<String>()

    // Mapped ids of the old actions
    val existingMappedAltActionId = HashSet<String?>()
    for (action in oldChildren) {
      existingMappedAltActionId.add(backendActionsOriginalToMappedId[action])
    }

    // Ids of the original old children that are no longer among the current old children.
    val newlyInsertedMappedIds = oldChildrenOriginal?.map { mapOldAction(idProvider, it, mappedIds) }?.filter { id ->
      !existingMappedAltActionId.contains(id)
    }?.toHashSet() ?: HashSet<String>()

    val toBeRemovedOrMoved = (removedMappedIds + newlyInsertedMappedIds).toSet()


    // Equality and hashing by mapped id let two different instances with the same frontend id
    // count as one line in the diff.
    val strategy = mergeStrategy(backendActionsOriginalToMappedId)

    // Sides of the diff depend on whether groups are merged
    val b = newResponseActions.toTypedArray()
    // Without a merger, old children are the first side; with one, the new children are. In
    // mergeAligned the second-side element becomes mergeChildrenLimited's first argument.
    val first = if (groupMerger==null) oldChildren else b
    val second = if (groupMerger==null) b   else oldChildren

    val iFirst = Ref.IntRef()
    val iSecond = Ref.IntRef()

    // The typed array above already holds the new actions, so this list is safely reused as the
    // output.
    newResponseActions.clear() // it will be fed with merge results

    // Walks an unchanged run: both cursors advance together until the first cursor reaches count.
    fun mergeAligned(count: Int) {
      while (iFirst.element < count) {
        val a = first[iFirst.element++]
        val b = second[iSecond.element++]

        assert(strategy.equals(a, b))
        mergeChildrenLimited(b, a, newResponseActions, mappedIds, backendActionsOriginalToMappedId, groupMerger)
      }
    }

    // Deleted first-side elements are kept in the output here, and only the final filter can drop
    // them.
    fun appendOldChildren(limit: Int) {
      while (iFirst.element < limit) {
        newResponseActions.add(first[iFirst.element++])
      }
    }

    // For each inserted element, the last output entry with the same mapped id is removed and
    // merged with it, so a moved child appears once, at its new place. Example: if the diff of
    // [A,B,C] against [B,C,A] deletes A first and inserts A last, the steps give [A], then
    // [A,B,C], then [B,C,A].
    fun mergeInserted(limit: Int) {
      while (iSecond.element < limit) {
        val b = second[iSecond.element++]
        val id = backendActionsOriginalToMappedId[b]

        val locatedIndices = newResponseActions.indexOfLast {
          backendActionsOriginalToMappedId.get(it) == id
        }

        val a = if (locatedIndices < 0) null else newResponseActions.removeAt(locatedIndices)

        if (a != null ) {
          mergeChildrenLimited(b, a, newResponseActions, mappedIds, backendActionsOriginalToMappedId, groupMerger)
        }
        else {
          newResponseActions.add(b)
        }
      }
    }

    // Build diff
    val changes = Diff.buildChanges(first, second, strategy)

    var ch = changes

    // Merge common children
    while (ch != null) {
      // Unchanged elements before this change are merged first, so the asserts below find both
      // cursors at the change's start.
      if (iFirst.element < ch.line0) {

        mergeAligned(ch.line0)
      }

      if (ch.deleted > 0) {
        assert(iFirst.element == ch.line0)
        appendOldChildren(iFirst.element + ch.deleted)
      }

      if (ch.inserted > 0) {
        assert(iSecond.element == ch.line1)
        mergeInserted(iSecond.element + ch.inserted)

      }

      ch = ch.link
    }

    // Merges the unchanged tail after the last change.
    mergeAligned(first.size)

    if (toBeRemovedOrMoved.isNotEmpty()) {
      // Now filter new response to get rid of removed actions
      fun invokeFilter(a: AnAction): Boolean = toBeRemovedOrMoved.contains(backendActionsOriginalToMappedId[a])
      // Removal is by mapped id, so any output entry sharing a removed id is dropped, whichever
      // side it came from.
      newResponseActions.removeIf { invokeFilter(it) }
    }

    return newResponseActions
  }

  /**
   * Models without an id, such as separators, map to null and are dropped by the caller's
   * mapNotNull.
   */
  private fun mapModelId(it: ActionRegistrationModel, mappedIds: HashSet<String>): String? {
    val actionId = (it as? ActionModelWithId)?.actionId
    return if (actionId != null) {
      mapActionId(actionId, mappedIds)
    }
    else null
  }

  /**
   * Strips customization from the id and maps it to a frontend id. The id is recorded in mappedIds
   * only when the mapping changed it, and mergeChildrenLimited later treats recorded ids as known.
   */
  private fun mapActionId(id: String, mappedIds: HashSet<String>): String {
    val non = ActionProvider.extractNonCustomizedId(id)
    val mappedId = this.deps.backend.getFrontendActionId(non)
    if (non != mappedId) {
      mappedIds.add(mappedId)
    }
    return mappedId
  }

  private fun mapOldAction(idProvider: (AnAction) -> String, a: AnAction, mappedIds: HashSet<String>): String {
    val s = idProvider(a)
    return mapActionId(s, mappedIds)
  }

  /**
   * Adds one or two actions for a matched pair and returns the result of the last add. Identical
   * pairs and separators keep b, and pairs with a known mapped id keep both, b first. A non-group
   * side keeps b. A BackendActionTrait b is merged through groupMerger; otherwise a
   * CustomisedActionGroup a wins over b.
   */
  private fun mergeChildrenLimited(a: AnAction,
                                   b: AnAction,
                                   newSequence: ArrayList<AnAction>,
                                   knownIds: HashSet<String>,
                                   backendActionsOriginalToMappedId: HashMap<AnAction, String>,
                                   groupMerger: ((ActionGroup,ActionGroup)->ActionGroup)?
  ) : Boolean {

    if (a === b || a is Separator) {
      return newSequence.add(b)
    }

    val firstId = backendActionsOriginalToMappedId[a]
    if ( knownIds.contains(firstId)) {
      newSequence.add(b)
      return newSequence.add(a)
    }

    if (a !is ActionGroup || b !is ActionGroup) {
      return newSequence.add(b)
    }

    // groupMerger must be non-null whenever this branch is reached.
    if (b is BackendActionTrait) {
      val merged = groupMerger!!.invoke(a,b)
      return newSequence.add(merged)
    }
    else {
      val s = if (a is CustomisedActionGroup) {
        newSequence.add(a)
      }
      else {
        newSequence.add(b)
      }
      return s
    }
   }

  /**
   * Session listener that binds the application service to each new application session's
   * lifetime.
   */
  class AsyncActionsModelInitializer: ClientSessionListener {
    override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
      FrontendActionsRegistrationHost.getInstance().bindModel(lifetime, session)
    }
  }

  private fun mergeStrategy(backendActionsOriginalToMappedId1: HashMap<AnAction, String>): HashingStrategy<AnAction> =
    object : HashingStrategy<AnAction> {
      override fun hashCode(action: AnAction?): Int {
        // An action absent from the map hashes as null, which is 0, and compares equal to any
        // other absent action.
        return backendActionsOriginalToMappedId1[action].hashCode()
      }

      override fun equals(action: AnAction?, other: AnAction?): Boolean {
        return if (action === other) true
        else {
          if (action == null || other == null ) false
          else backendActionsOriginalToMappedId1[action] == backendActionsOriginalToMappedId1[other]
        }
      }
    }

  companion object {
    fun getInstance(): FrontendActionsRegistrationHost = service()

    /**
     * A batch runs asynchronously in the session lifetime and is registered under the lock with
     * forced replacement. Listener or registration failures are captured into the job rather than
     * thrown.
     */
    private fun onRegisterActions(lifetime: Lifetime,
                                  host: FrontendActionsRegistrationHost,
                                  registrationModels: List<ActionRegistrationModel>) {
      lifetime.async {
        host.initialRegistrationDoneJob.completeWith(runCatching {
          host.deps.registrationTopic.beforeActionRegistration(registrationModels)
          synchronized(host.lock) {
            for (model in registrationModels) {
              host.registerModel(model, forceReplace = true)
            }
          }
          host.deps.registrationTopic.afterActionRegistration(registrationModels)
        })
        // Notify listeners on EDT in any modality
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          host.deps.registrationTopic.initialRegistrationDone(registrationModels)
        }
      }

    }

  }
}
