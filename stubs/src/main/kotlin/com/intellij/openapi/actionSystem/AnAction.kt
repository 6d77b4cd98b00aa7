// Stand-in for the platform's actions: AnAction, its event, presentation and data context.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.util.function.Supplier
import javax.swing.Icon

enum class ActionUpdateThread { BGT, EDT }

open class Presentation() {
  constructor(text: String?) : this() { this.text = text }
  private val changes = java.beans.PropertyChangeSupport(this)
  @set:JvmName("assignText")
  var text: String? = null
    set(value) { val old = field; field = value; changes.firePropertyChange(PROP_TEXT, old, value) }
  @set:JvmName("assignDescription")
  var description: String? = null
    set(value) { val old = field; field = value; changes.firePropertyChange(PROP_DESCRIPTION, old, value) }
  @set:JvmName("assignIcon")
  var icon: Icon? = null
    set(value) { val old = field; field = value; changes.firePropertyChange(PROP_ICON, old, value) }
  fun addPropertyChangeListener(listener: java.beans.PropertyChangeListener) = changes.addPropertyChangeListener(listener)
  fun removePropertyChangeListener(listener: java.beans.PropertyChangeListener) = changes.removePropertyChangeListener(listener)
  /** The icon shown while the action's button is selected (on the welcome screen, for example). */
  var selectedIcon: Icon? = null
  @set:JvmName("assignEnabled")
  var isEnabled: Boolean = true
  @set:JvmName("assignVisible")
  var isVisible: Boolean = true
  fun setDescription(value: String?) { description = value }
  fun setIcon(value: Icon?) { icon = value }
  fun setEnabled(value: Boolean) { isEnabled = value }
  fun setVisible(value: Boolean) { isVisible = value }
  @set:JvmName("assignEnabledAndVisible")
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }
  var disabledIcon: Icon? = null
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<Any, Any>()
  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: com.intellij.openapi.util.Key<T>): T? = clientProperties[key] as T?
  fun <T> putClientProperty(key: com.intellij.openapi.util.Key<T>, value: T?) {
    val old = clientProperties[key]
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
    changes.firePropertyChange(key.toString(), old, value)
  }
  fun setEnabledAndVisible(value: Boolean) { isEnabled = value; isVisible = value }
  fun setText(text: Supplier<String>) { this.text = text.get() }
  /** Sets the text ([mayContainMnemonic] is about look and feel only). */
  fun setText(text: String?, mayContainMnemonic: Boolean = true) { this.text = text }
  fun clone(): Presentation = Presentation().also { it.copyFrom(this) }
  fun copyFrom(other: Presentation) {
    text = other.text; description = other.description; icon = other.icon; isEnabled = other.isEnabled; isVisible = other.isVisible
  }

  companion object {
    const val PROP_TEXT = "text"
    const val PROP_DESCRIPTION = "description"
    const val PROP_ICON = "icon"
  }
}

class DataKey<T> private constructor(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(context: DataContext): T? = context.getData(name) as T?
  fun `is`(dataId: String): Boolean = dataId == name

  companion object {
    private val keys = java.util.concurrent.ConcurrentHashMap<String, DataKey<*>>()
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> create(name: String): DataKey<T> = keys.getOrPut(name) { DataKey<T>(name) } as DataKey<T>
  }
}

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?

  companion object {
    @JvmField val EMPTY_CONTEXT: DataContext = DataContext { null }
  }
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val EDITOR: DataKey<com.intellij.openapi.editor.Editor> = DataKey.create("editor")
  /** The editor of the host file around an injected fragment. */
  @JvmField val HOST_EDITOR: DataKey<com.intellij.openapi.editor.Editor> = DataKey.create("host.editor")
  @JvmField val CARET: DataKey<com.intellij.openapi.editor.Caret> = DataKey.create("caret")
  @JvmField val VIRTUAL_FILE: DataKey<com.intellij.openapi.vfs.VirtualFile> = DataKey.create("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<com.intellij.openapi.vfs.VirtualFile>> = DataKey.create("virtualFileArray")
}

open class AnActionEvent(
  val dataContext: DataContext,
  val presentation: Presentation,
  val place: String,
) {
  /** The form that also names the input event, the action manager and the modifier keys. */
  constructor(inputEvent: java.awt.event.InputEvent?, dataContext: DataContext, place: String, presentation: Presentation,
              actionManager: ActionManager, modifiers: Int) : this(dataContext, presentation, place) {
    this.inputEvent = inputEvent
  }
  val project: Project? get() = dataContext.getData(CommonDataKeys.PROJECT)
  /** The input event that started the action, if any. */
  var inputEvent: java.awt.event.InputEvent? = null
  /** The session of the update this event is part of. */
  var updateSession: com.intellij.openapi.actionSystem.impl.UpdateSession = com.intellij.openapi.actionSystem.impl.UpdateSession.EMPTY
  var uiKind: ActionUiKind = ActionUiKind.NONE
  val isFromActionToolbar: Boolean get() = uiKind is ActionUiKind.Toolbar
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)
  fun <T : Any> getRequiredData(key: DataKey<T>): T = getData(key) ?: error("no ${key.name}")

  companion object {
    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, context: DataContext): AnActionEvent =
      AnActionEvent(context, presentation ?: Presentation(), place)

    @JvmStatic
    fun createEvent(context: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, event: java.awt.event.InputEvent?): AnActionEvent =
      AnActionEvent(context, presentation ?: Presentation(), place).also { it.uiKind = uiKind; it.inputEvent = event }

    @JvmStatic
    fun createFromAnAction(action: AnAction, inputEvent: java.awt.event.InputEvent?, place: String, context: DataContext): AnActionEvent =
      AnActionEvent(context, action.templatePresentation.clone(), place).also { it.inputEvent = inputEvent }
  }
}

abstract class AnAction() {
  constructor(text: String?) : this() { templatePresentation.text = text }
  constructor(text: String?, description: String?, icon: Icon?) : this() {
    templatePresentation.text = text; templatePresentation.description = description; templatePresentation.icon = icon
  }
  constructor(icon: Icon?) : this() { templatePresentation.icon = icon }
  constructor(text: Supplier<String>) : this(text.get())
  constructor(text: Supplier<String>, icon: Icon?) : this(text.get(), null, icon)
  constructor(text: Supplier<String>, description: Supplier<String>, icon: Icon?) : this(text.get(), description.get(), icon)

  val templatePresentation: Presentation = Presentation()

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  /** The same as [getActionUpdateThread], in the property form some callers use. */
  val actionUpdateThread: ActionUpdateThread
    @JvmName("actionUpdateThreadValue") get() = getActionUpdateThread()
  /** The shortcuts the keymap gives this action (none unless set). */
  var shortcutSet: ShortcutSet = CustomShortcutSet()
    @JvmName("shortcutSetValue") get
  fun getShortcutSet(): ShortcutSet = shortcutSet
  /** Makes the shortcuts run this action in the component, until the disposable ends. */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: javax.swing.JComponent?, parentDisposable: com.intellij.openapi.Disposable? = null) {
    val entry = Triple(this, shortcutSet, component)
    ComponentShortcuts.registered += entry
    parentDisposable?.let { com.intellij.openapi.util.Disposer.register(it, com.intellij.openapi.Disposable { ComponentShortcuts.registered -= entry }) }
  }
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
  open val isDumbAware: Boolean get() = this is com.intellij.openapi.project.DumbAware

  companion object {
    @JvmField val EMPTY_ARRAY: Array<AnAction> = emptyArray()
  }
}

abstract class ActionGroup : AnAction {
  constructor() : super()
  constructor(text: String?, popup: Boolean) : super(text) { isPopup = popup }
  var isPopup: Boolean = false
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>
  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup : ActionGroup {
  constructor() : super()
  /** A group of [actions]; missing ones (null) are skipped. */
  constructor(vararg actions: AnAction?) : super() { children.addAll(actions.filterNotNull()) }
  constructor(text: String?, popup: Boolean) : super(text, popup)
  private val children = ArrayList<AnAction>()
  /** Adds [action]; a missing action (null, as ActionManager answers for an unknown id) is skipped. */
  fun add(action: AnAction?) { if (action != null) children += action }
  fun addAll(vararg actions: AnAction) { children.addAll(actions) }
  fun addSeparator() {}
  /** A separator with a title; this host keeps no separators. */
  fun addSeparator(text: String?) {}
  fun addAll(actions: Collection<AnAction>) { children.addAll(actions) }
  fun removeAll() = children.clear()
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

/** An action with an on/off state, which the platform keeps on its presentation. */
interface Toggleable {
  companion object {
    @JvmField val SELECTED_KEY: com.intellij.openapi.util.Key<Boolean> = com.intellij.openapi.util.Key.create("selected")
    @JvmStatic fun isSelected(presentation: Presentation): Boolean = presentation.getClientProperty(SELECTED_KEY) == true
    @JvmStatic fun setSelected(presentation: Presentation, selected: Boolean) = presentation.putClientProperty(SELECTED_KEY, selected)
  }
}

abstract class ToggleAction : AnAction, Toggleable {
  constructor() : super()
  constructor(text: String?) : super(text)
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)
  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
