// Stand-in for the platform's small Swing helpers: listener adapters, popup menus, parent look-ups, screen fitting, tree speed search.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

abstract class AncestorListenerAdapter : AncestorListener {
  override fun ancestorAdded(event: AncestorEvent) {}
  override fun ancestorRemoved(event: AncestorEvent) {}
  override fun ancestorMoved(event: AncestorEvent) {}
}

object ComponentUtil {
  @JvmStatic fun <T> getParentOfType(type: Class<out T>, component: Component?): T? {
    var c = component
    while (c != null) {
      if (type.isInstance(c)) return type.cast(c)
      c = c.parent
    }
    return null
  }
}

/** Calls [onDoubleClick] on a double click of the left button. */
abstract class DoubleClickListener : MouseAdapter() {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  override fun mouseClicked(e: MouseEvent) {
    if (e.clickCount == 2 && e.button == MouseEvent.BUTTON1 && onDoubleClick(e)) e.consume()
  }

  fun installOn(component: Component) = component.addMouseListener(this)
}

object PopupHandler {
  /** Remembers the group whose actions the component's context menu shows. */
  @JvmStatic fun installPopupMenu(component: JComponent, group: ActionGroup, place: String): MouseAdapter {
    component.putClientProperty("standin.popupGroup", group)
    component.putClientProperty("standin.popupPlace", place)
    return object : MouseAdapter() {}.also { component.addMouseListener(it) }
  }
}

object ScreenUtil {
  /** Moves and shrinks the rectangle so that it lies on the screen. */
  @JvmStatic fun fitToScreen(rect: Rectangle) {
    if (GraphicsEnvironment.isHeadless()) return
    val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
    rect.width = minOf(rect.width, screen.width)
    rect.height = minOf(rect.height, screen.height)
    rect.x = rect.x.coerceIn(screen.x, screen.x + screen.width - rect.width)
    rect.y = rect.y.coerceIn(screen.y, screen.y + screen.height - rect.height)
  }
}

open class TreeUIHelper {
  fun installTreeSpeedSearch(tree: JTree) { tree.putClientProperty("standin.speedSearch", true) }
  /** A double click opens the source of the clicked node; this host has no editors to open, so it only marks the tree. */
  fun installEditSourceOnDoubleClick(tree: JTree) { tree.putClientProperty("standin.editSourceOnDoubleClick", true) }

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}
