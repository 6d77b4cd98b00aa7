package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.codeWithMe.model.projectViewDndModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.thinclient.getFrontendAppSessionOrNull
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

class ThinClientProjectViewPaneModel(
  val id: String,
  val name: String,
  val weight: Int,
  val icon: IconModel?,
  val popupActionGroup: ActionGroup,
  val dndEnabled: Boolean,
  val root: ThinClientProjectViewNode,
)

class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewPaneModel, val lifetime: Lifetime)

class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<TreeModelListener>()

  override fun getRoot(): Any = binding.model.root
  override fun getChild(parent: Any?, index: Int): Any = children(parent)[index]
  override fun getChildCount(parent: Any?): Int = children(parent).size
  override fun isLeaf(node: Any?): Boolean = children(node).isEmpty()
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = children(parent).indexOf(child)
  override fun addTreeModelListener(l: TreeModelListener) { listeners += l }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners -= l }

  private fun children(node: Any?): List<ThinClientProjectViewNode> = (node as? ThinClientProjectViewNode)?.children?.toList() ?: emptyList()

  fun invalidate() {
    val event = TreeModelEvent(this, TreePath(root))
    listeners.forEach { it.treeStructureChanged(event) }
  }

  fun refresh(paths: List<TreePath>, structure: Boolean) {
    for (path in paths) {
      val event = TreeModelEvent(this, path)
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }

  fun runOrInvokeLater(action: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeLater(action)
  }
}

class ThinClientTreeVisitor(private val model: ThinClientProjectViewPaneModel, private val id: Int) : TreeVisitor {
  override fun visit(path: TreePath): TreeVisitor.Action =
    if ((path.lastPathComponent as? ThinClientProjectViewNode)?.id == id) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
}

class ThinClientProjectViewTree(val project: Project, model: TreeModel) : JTree(model)

class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  override fun canSelect(context: SelectInContext): Boolean = true
  override fun selectIn(context: SelectInContext, requestFocus: Boolean) { selectIn(context.project, context.virtualFile, requestFocus) }

  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath> =
    pane.select(TreeVisitor { path ->
      if ((path.lastPathComponent as? ThinClientProjectViewNode)?.virtualFile == file) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
    }, requestFocus)

  override fun getToolWindowId(): String = "Project"
  override fun toString(): String = pane.title
}

object PopupManagerImpl {
  @Volatile private var activePopup: JBPopup? = null
  fun getActivePopup(): JBPopup? = activePopup
}

object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  val cutMarker: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
  val copied: MutableList<Int> = java.util.concurrent.CopyOnWriteArrayList()

  private fun ids(context: DataContext): List<Int> =
    (context.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: emptyArray<Any>()).mapNotNull { (it as? ThinClientProjectViewNode)?.id }

  override fun performCopy(dataContext: DataContext) { copied.clear(); copied += ids(dataContext); cutMarker.clear() }
  override fun isCopyEnabled(dataContext: DataContext): Boolean = ids(dataContext).isNotEmpty()
  override fun performCut(dataContext: DataContext) { cutMarker.clear(); cutMarker += ids(dataContext) }
  override fun isCutEnabled(dataContext: DataContext): Boolean = ids(dataContext).isNotEmpty()
  override fun performPaste(dataContext: DataContext) {
    val session = getFrontendAppSessionOrNull() ?: return
    val target = (dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEM) as? ThinClientProjectViewNode)?.id ?: return
    val action = if (cutMarker.isNotEmpty()) DndItemsInsideSelf(cutMarker.toList(), target, RdDndActionType.Move, RdDndOrderType.Into)
                 else DndItemsInsideSelf(copied.toList(), target, RdDndActionType.Copy, RdDndOrderType.Into)
    cutMarker.clear()
    session.getProtocol().projectViewDndModel.runDndAction.fire(action)
  }
  override fun isPastePossible(dataContext: DataContext): Boolean = copied.isNotEmpty() || cutMarker.isNotEmpty()
  override fun isPasteEnabled(dataContext: DataContext): Boolean = isPastePossible(dataContext)
  override fun deleteElement(dataContext: DataContext) {
    val session = dataContext.getFrontendAppSession() ?: return
    FrontendAsyncActionHost.getInstance(session).execute(IdeActions.ACTION_DELETE, AnActionEvent(dataContext, Presentation(), ActionPlaces.PROJECT_VIEW_POPUP))
  }
  override fun canDeleteElement(dataContext: DataContext): Boolean = ids(dataContext).isNotEmpty()
}
