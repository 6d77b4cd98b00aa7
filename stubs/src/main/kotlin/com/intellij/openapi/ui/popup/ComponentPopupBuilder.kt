// Stand-in for the platform's builder of popups that show a component: a Swing popup menu holding it.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPopupMenu

class ComponentPopupBuilder(private val content: JComponent, preferableFocusComponent: JComponent?) {
  fun createPopup(): JBPopup = ComponentPopup(content)
}

/** Open from [show] until cancelled; it is drawn only where its invoker is on a screen. */
class ComponentPopup(override val content: JComponent) : JBPopup {
  private val menu = JPopupMenu().also { it.add(content) }
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<JBPopupListener>()
  override var isVisible: Boolean = false
    private set
  /** The component the popup was shown at. */
  var invoker: java.awt.Component? = null
    private set

  override fun show(point: RelativePoint) {
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    isVisible = true
    invoker = point.component
    open += this
    if (!GraphicsEnvironment.isHeadless() && point.component.isShowing) menu.show(point.component, point.point.x, point.point.y)
  }

  override fun showUnderneathOf(component: java.awt.Component) = show(RelativePoint(component, Point(0, component.height)))

  override fun cancel() {
    if (!isVisible) return
    isVisible = false
    menu.isVisible = false
    open -= this
    listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
  }

  override fun addListener(listener: JBPopupListener) { listeners += listener }

  companion object {
    /** The popups open now, for the launcher to read. */
    val open = java.util.concurrent.CopyOnWriteArrayList<ComponentPopup>()
  }
}
