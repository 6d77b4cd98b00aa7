// Stand-in for the platform's tool windows: a titled panel of contents that can be shown and hidden, made by the factory that plugin.xml registers.
package com.intellij.openapi.wm

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

enum class ToolWindowType { DOCKED }

class ToolWindowAnchor private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val TOP = ToolWindowAnchor("top")
    @JvmField val LEFT = ToolWindowAnchor("left")
    @JvmField val BOTTOM = ToolWindowAnchor("bottom")
    @JvmField val RIGHT = ToolWindowAnchor("right")
    @JvmStatic fun fromText(text: String): ToolWindowAnchor = listOf(TOP, LEFT, BOTTOM, RIGHT).firstOrNull { it.name == text } ?: BOTTOM
  }
}

interface ToolWindow {
  val id: String
  val project: Project
  var stripeTitle: String
  var title: String?
  val component: JComponent
  val contentManager: ContentManager
  val isVisible: Boolean
  val isActive: Boolean
  var isAvailable: Boolean
  var type: ToolWindowType
  var anchor: ToolWindowAnchor
  val isSplitMode: Boolean
  val icon: Icon?
  fun show() = show(null)
  fun show(runnable: Runnable?)
  fun hide() = hide(null)
  fun hide(runnable: Runnable?)
  fun activate(runnable: Runnable?)
  fun setIcon(icon: Icon)
  fun setSplitMode(split: Boolean, runnable: Runnable?)
  fun setTitleActions(actions: List<AnAction>)
}

/** Makes a tool window's contents; registered in plugin.xml as a toolWindow extension. */
interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
  fun init(toolWindow: ToolWindow) {}
  fun shouldBeAvailable(project: Project): Boolean = true
}

/** A tool window of this host: its contents are made by the factory when it is first shown. */
open class ToolWindowImpl(
  override val id: String,
  override val project: Project,
  private val factory: ToolWindowFactory?,
  override var anchor: ToolWindowAnchor = ToolWindowAnchor.BOTTOM,
) : ToolWindowEx {
  override var stripeTitle: String = id
  override var title: String? = null
  override val contentManager = ContentManager()
  override val component: JComponent = JPanel(BorderLayout()).apply { add(contentManager.component, BorderLayout.CENTER) }
  override var isVisible: Boolean = false
  override var isActive: Boolean = false
  override var isAvailable: Boolean = true
  override var type: ToolWindowType = ToolWindowType.DOCKED
  override var isSplitMode: Boolean = false
  private var currentIcon: Icon? = null
  override val icon: Icon? get() = currentIcon
  private var contentCreated = false

  init {
    factory?.init(this)
  }

  /** Makes the contents once, as the host does before the tool window is first shown. */
  fun ensureContentCreated() {
    if (contentCreated) return
    contentCreated = true
    factory?.createToolWindowContent(project, this)
  }

  /** The contents are made for a window that is being shown, so they see it visible. */
  override fun show(runnable: Runnable?) {
    val shown = isVisible
    isVisible = true
    ensureContentCreated()
    if (!shown) {
      project.messageBus.syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC).toolWindowShown(this)
    }
    runnable?.run()
  }

  override fun hide(runnable: Runnable?) {
    isVisible = false
    isActive = false
    runnable?.run()
  }

  override fun activate(runnable: Runnable?) {
    show(null)
    isActive = true
    val manager = ToolWindowManager.getInstance(project)
    project.messageBus.syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC)
      .stateChanged(manager, this, com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType.ActivateToolWindow)
    runnable?.run()
  }

  override fun setIcon(icon: Icon) { currentIcon = icon }
  override fun setSplitMode(split: Boolean, runnable: Runnable?) { isSplitMode = split; runnable?.run() }
  override fun setTitleActions(actions: List<AnAction>) {}
  override fun setTabActions(vararg actions: AnAction) {}
}

/** The tool windows of a project: those registered in plugin.xml, and those registered at run time. */
open class ToolWindowManager(val project: Project) {
  /** Runs [runnable] when the tool windows are set up (on the UI thread). */
  open fun invokeLater(runnable: Runnable) = javax.swing.SwingUtilities.invokeLater(runnable)

  private val windows = LinkedHashMap<String, ToolWindowImpl>()
  private var loaded = false

  @Synchronized
  open fun getToolWindow(id: String?): ToolWindow? {
    loadRegistered()
    return windows[id]
  }

  val toolWindowIds: Array<String> @Synchronized get() { loadRegistered(); return windows.keys.toTypedArray() }

  /** Registers a tool window, as the host does for each toolWindow extension; listeners are told. */
  @Synchronized
  fun registerToolWindow(id: String, factory: ToolWindowFactory?, anchor: ToolWindowAnchor = ToolWindowAnchor.BOTTOM): ToolWindow {
    loadRegistered()
    windows[id]?.let { return it }
    val window = ToolWindowImpl(id, project, factory, anchor)
    windows[id] = window
    project.messageBus.syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC)
      .stateChanged(this, window, com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType.RegisterToolWindow)
    return window
  }

  private fun loadRegistered() {
    if (loaded) return
    loaded = true
    for (reg in standin.Host.extensions(EP)) {
      val id = reg.attributes["id"] ?: continue
      val factory = reg.attributes["factoryClass"]?.let { standin.Instances.create(standin.Instances.loadClass(it), project) as ToolWindowFactory }
      if (factory != null && !factory.shouldBeAvailable(project)) continue
      windows[id] = ToolWindowImpl(id, project, factory, ToolWindowAnchor.fromText(reg.attributes["anchor"] ?: "bottom"))
    }
  }

  companion object {
    const val EP = "com.intellij.toolWindow"
    private val KEY = com.intellij.openapi.util.Key.create<ToolWindowManager>("standin.ToolWindowManager")

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = synchronized(project) {
      project.getUserData(KEY) ?: ToolWindowManager(project).also { project.putUserData(KEY, it) }
    }
  }
}
