// Stand-in for the platform's status bar and its widgets: widgets made by the factories that plugin.xml registers.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer
import java.awt.event.MouseEvent
import javax.swing.Icon

interface StatusBar {
  val project: Project?
  fun updateWidget(id: String)
}

interface StatusBarWidget : Disposable {
  fun ID(): String
  fun getPresentation(): WidgetPresentation? = null
  fun install(statusBar: StatusBar) {}
  override fun dispose() {}

  interface WidgetPresentation {
    fun getTooltipText(): String? = null
    fun getClickConsumer(): Consumer<MouseEvent>? = null
  }

  interface IconPresentation : WidgetPresentation {
    fun getIcon(): Icon?
  }
}

interface StatusBarWidgetFactory {
  fun getId(): String
  fun getDisplayName(): String
  fun isAvailable(project: Project): Boolean = true
  fun createWidget(project: Project): StatusBarWidget
  fun disposeWidget(widget: StatusBarWidget) = widget.dispose()
  fun canBeEnabledOn(statusBar: StatusBar): Boolean = true

  companion object {
    const val EP = "com.intellij.statusBarWidgetFactory"
    val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<StatusBarWidgetFactory>(EP)
  }
}

/** This host's status bar of a project: it installs the widgets added to it and counts their updates. */
class StatusBarImpl(override val project: Project?) : StatusBar {
  val updates = java.util.concurrent.ConcurrentHashMap<String, Int>()

  fun addWidget(widget: StatusBarWidget) = widget.install(this)

  override fun updateWidget(id: String) { updates.merge(id, 1, Int::plus) }
}
