// Stand-in for the platform's action system beyond AnAction: places, ids, data keys, separators, shortcuts, delegating and empty actions.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import java.awt.Component
import java.awt.Dimension
import java.awt.event.InputEvent
import javax.swing.JComponent
import javax.swing.KeyStroke

/** What kind of UI shows an action. */
sealed class ActionUiKind {
  object NONE : ActionUiKind()
  open class Toolbar : ActionUiKind()
  object TOOLBAR : Toolbar()
  open class Popup : ActionUiKind()
  object POPUP : Popup()
  object MAIN_MENU : Popup()
}

object ActionPlaces {
  const val KEYBOARD_SHORTCUT = "keyboard shortcut"
  const val MAIN_TOOLBAR = "MainToolbar"
  const val MAIN_MENU = "MainMenu"
  const val UNKNOWN = "unknown"
  const val ACTION_SEARCH = "GoToAction"
  const val PROJECT_VIEW_POPUP = "ProjectViewPopup"
  const val WELCOME_SCREEN = "WelcomeScreen"
  const val POPUP = "popup"
}

object IdeActions {
  const val ACTION_DELETE = "\$Delete"
  const val ACTION_EDITOR_ENTER = "EditorEnter"
  const val ACTION_EDITOR_BACKSPACE = "EditorBackSpace"
  const val ACTION_EDITOR_TAB = "EditorTab"
  const val ACTION_EDITOR_INDENT_SELECTION = "EditorIndentSelection"
  const val ACTION_EDITOR_UNINDENT_SELECTION = "EditorUnindentSelection"
}

object PlatformCoreDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
  @JvmField val FILE_EDITOR: DataKey<com.intellij.openapi.fileEditor.FileEditor> = DataKey.create("fileEditor")
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<*>> = DataKey.create("selectedItems")
}

object PlatformDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = PlatformCoreDataKeys.CONTEXT_COMPONENT
  @JvmField val EDITOR: DataKey<Editor> = CommonDataKeys.EDITOR
  @JvmField val DELETE_ELEMENT_PROVIDER: DataKey<com.intellij.ide.DeleteProvider> = DataKey.create("deleteElementProvider")
  @JvmField val COPY_PROVIDER: DataKey<com.intellij.ide.CopyProvider> = DataKey.create("copyProvider")
  @JvmField val CUT_PROVIDER: DataKey<com.intellij.ide.CutProvider> = DataKey.create("cutProvider")
  @JvmField val PASTE_PROVIDER: DataKey<com.intellij.ide.PasteProvider> = DataKey.create("pasteProvider")
}

/** A separator between actions, optionally with a title. */
class Separator private constructor(val text: String?) : AnAction(text) {
  /** A separator without a title. */
  constructor() : this(null)
  override fun actionPerformed(e: AnActionEvent) {}
  companion object {
    private val plain = Separator(null)
    @JvmStatic fun getInstance(): Separator = plain
    @JvmStatic fun create(): Separator = plain
    @JvmStatic fun create(text: String?): Separator = if (text.isNullOrEmpty()) plain else Separator(text)
  }
}

/** An action that stands for another one. */
interface ActionWithDelegate<T> {
  val delegate: T
}

/** An action that does nothing, shown where an action is unavailable. */
open class EmptyAction(text: String?, description: String?, icon: javax.swing.Icon?) : AnAction(text, description, icon) {
  /** As plugin.xml registers it: an id that only holds its shortcuts. */
  constructor() : this(null, null, null)

  override fun actionPerformed(e: AnActionEvent) {}
  override fun update(e: AnActionEvent) { e.presentation.isEnabled = false }

  companion object {
    @JvmStatic fun createEmptyAction(text: String?, icon: javax.swing.Icon?, alwaysEnabled: Boolean): EmptyAction = EmptyAction(text, null, icon)
  }
}

/** A component that shows an action as a button: its state for painting. */
interface ActionButtonComponent {
  fun getPopState(): Int

  companion object {
    const val NORMAL = 0
    const val POPPED = 1
    const val PUSHED = -1
    const val FOCUSED = 2
    const val SELECTED = 2
  }
}

/** The platform's common shortcut sets. */
object CommonShortcuts {
  @JvmField val ESCAPE: ShortcutSet = CustomShortcutSet(KeyboardShortcut(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), null))
  @JvmField val ENTER: ShortcutSet = CustomShortcutSet(KeyboardShortcut(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0), null))
}

abstract class Shortcut

data class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()

data class MouseShortcut(val button: Int, val modifiers: Int, val clickCount: Int) : Shortcut()

data class PressureShortcut(val stage: Double) : Shortcut()

object KeyboardGestureAction {
  enum class ModifierType { dblClick, hold }
}

class KeyboardModifierGestureShortcut private constructor(val stroke: KeyStroke, val type: KeyboardGestureAction.ModifierType) : Shortcut() {
  companion object {
    @JvmStatic fun newInstance(type: KeyboardGestureAction.ModifierType, stroke: KeyStroke): Shortcut = KeyboardModifierGestureShortcut(stroke, type)
  }
}

interface ShortcutSet {
  val shortcuts: Array<Shortcut>
}

class CustomShortcutSet(vararg shortcuts: Shortcut) : ShortcutSet {
  override val shortcuts: Array<Shortcut> = arrayOf(*shortcuts)
}

/** The shortcuts actions are registered with on components, until their disposable ends. */
object ComponentShortcuts {
  val registered = java.util.concurrent.CopyOnWriteArrayList<Triple<AnAction, ShortcutSet, JComponent?>>()
}

fun AnAction.registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?, parentDisposable: Disposable? = null) {
  val entry = Triple(this, shortcutSet, component)
  ComponentShortcuts.registered += entry
  parentDisposable?.let { Disposer.register(it, Disposable { ComponentShortcuts.registered -= entry }) }
}

/**
 * What the action updater lets a plug-in take over: updating an action, the children of a group,
 * expanding a group and choosing the action for an input event. Each gets the original to call.
 */
interface ActionUpdaterInterceptor {
  suspend fun isConnected(session: com.intellij.openapi.client.ClientAppSession?, dataContext: DataContext): Boolean = false
  fun treatDefaultActionGroupAsDynamic(): Boolean = false
  suspend fun updateAction(action: AnAction, event: AnActionEvent, original: suspend () -> Boolean?): Boolean? = original()
  suspend fun getGroupChildren(group: ActionGroup, event: AnActionEvent, original: suspend () -> Array<AnAction>?): Array<AnAction>? = original()
  suspend fun expandActionGroup(group: ActionGroup, context: DataContext, place: String, uiKind: ActionUiKind,
                                presentationFactory: com.intellij.openapi.actionSystem.impl.PresentationFactory,
                                updateSession: com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession,
                                original: suspend () -> List<AnAction>?): List<AnAction>? = original()
  suspend fun <R : Any?> runUpdateSessionForInputEvent(actions: List<AnAction>, context: DataContext, place: String,
                                                      session: com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession,
                                                      original: suspend (List<AnAction>) -> R): R? = original(actions)

  companion object {
    @JvmField val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<ActionUpdaterInterceptor>("com.intellij.actionUpdaterInterceptor")
  }
}
