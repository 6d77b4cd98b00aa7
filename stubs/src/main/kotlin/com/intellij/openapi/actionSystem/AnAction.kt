// Stand-in for the platform's actions: AnAction, its event, presentation and data context.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.util.function.Supplier
import javax.swing.Icon

enum class ActionUpdateThread { BGT, EDT }

open class Presentation() {
  constructor(text: String?) : this() { this.text = text }
  var text: String? = null
  var description: String? = null
  var icon: Icon? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  val isEnabledAndVisible: Boolean get() = isEnabled && isVisible
  fun setEnabledAndVisible(value: Boolean) { isEnabled = value; isVisible = value }
  fun setText(text: Supplier<String>) { this.text = text.get() }
  fun clone(): Presentation = Presentation().also { it.copyFrom(this) }
  fun copyFrom(other: Presentation) {
    text = other.text; description = other.description; icon = other.icon; isEnabled = other.isEnabled; isVisible = other.isVisible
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
}

open class AnActionEvent(
  val dataContext: DataContext,
  val presentation: Presentation,
  val place: String,
) {
  val project: Project? get() = dataContext.getData(CommonDataKeys.PROJECT)
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)
  fun getRequiredData(key: DataKey<*>): Any = getData(key) ?: error("no ${key.name}")

  companion object {
    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, context: DataContext): AnActionEvent =
      AnActionEvent(context, presentation ?: Presentation(), place)
  }
}

abstract class AnAction() {
  constructor(text: String?) : this() { templatePresentation.text = text }
  constructor(text: String?, description: String?, icon: Icon?) : this() {
    templatePresentation.text = text; templatePresentation.description = description; templatePresentation.icon = icon
  }
  constructor(text: Supplier<String>) : this(text.get())
  constructor(text: Supplier<String>, icon: Icon?) : this(text.get(), null, icon)

  val templatePresentation: Presentation = Presentation()
  val templateText: String? get() = templatePresentation.text

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
  open fun isDumbAware(): Boolean = this is com.intellij.openapi.project.DumbAware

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
  constructor(vararg actions: AnAction) : super() { children.addAll(actions) }
  constructor(text: String?, popup: Boolean) : super(text, popup)
  private val children = ArrayList<AnAction>()
  fun add(action: AnAction) { children += action }
  fun addAll(vararg actions: AnAction) { children.addAll(actions) }
  fun addSeparator() {}
  fun removeAll() = children.clear()
  val childActionsOrStubs: Array<AnAction> get() = children.toTypedArray()
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

abstract class ToggleAction : AnAction {
  constructor() : super()
  constructor(text: String?) : super(text)
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)
  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
