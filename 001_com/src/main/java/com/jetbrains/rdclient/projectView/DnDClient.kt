package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import java.awt.Point
import javax.swing.tree.TreePath

abstract class DnDClientSource(pane: AbstractProjectViewPane) : DnDSource {
  protected val clientPane: AbstractProjectViewPane = pane

  abstract fun getName(bean: DnDDragStartBean): String?
}

abstract class DnDClientTarget<S : Any, T : Any>(pane: AbstractProjectViewPane) : DnDNativeTarget {
  protected val clientPane: AbstractProjectViewPane = pane

  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  private fun targetAt(point: Point?): T? {
    val tree = clientPane.tree ?: return null
    val p = point ?: return null
    val path = tree.getClosestPathForLocation(p.x, p.y) ?: return null
    return getTarget(path)
  }

  override fun update(event: DnDEvent): Boolean {
    val possible = event.attachedObject?.let { getSource(it) } != null && targetAt(event.point) != null
    event.setDropPossible(possible, null)
    return false
  }

  override fun drop(event: DnDEvent) {
    val source = event.attachedObject?.let { getSource(it) } ?: return
    val target = targetAt(event.point) ?: return
    val orderType = when (getTargetOrderType(target)) {
      RdDndTargetType.Into -> RdDndOrderType.Into
      RdDndTargetType.Reorder -> RdDndOrderType.Before
      RdDndTargetType.Default -> RdDndOrderType.None
    }
    val actionType = when (event.action) {
      DnDAction.COPY -> RdDndActionType.Copy
      DnDAction.LINK -> RdDndActionType.Link
      else -> RdDndActionType.Move
    }
    execute(source, target, orderType, actionType)
  }
}
