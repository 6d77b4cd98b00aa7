// Stand-in for the platform's drag and drop: sources and targets registered on components, the drag's bean and event.
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.datatransfer.Transferable
import java.awt.dnd.DragSourceDropEvent
import javax.swing.JComponent

enum class DnDAction { ADD, COPY, LINK }

class DnDDragStartBean(val attachedObject: Any, val point: Point? = null)

interface DnDEvent {
  val attachedObject: Any?
  val action: DnDAction?
  val point: Point?
  fun setDropPossible(possible: Boolean, text: String?) {}
}

interface DnDSource {
  fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean?
  fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {}
}

interface DnDTarget {
  fun update(event: DnDEvent): Boolean
  fun drop(event: DnDEvent)
}

interface DnDNativeTarget : DnDTarget {
  interface EventInfo {
    val transferable: Transferable
  }
}

/** Keeps which sources and targets are registered on which components. */
open class DnDManager {
  val sources = java.util.concurrent.CopyOnWriteArrayList<Pair<DnDSource, JComponent>>()
  val targets = java.util.concurrent.CopyOnWriteArrayList<Pair<DnDTarget, JComponent>>()

  fun registerSource(source: DnDSource, component: JComponent) { sources += source to component }
  fun registerTarget(target: DnDTarget, component: JComponent) { targets += target to component }

  companion object {
    private val instance = DnDManager()
    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
