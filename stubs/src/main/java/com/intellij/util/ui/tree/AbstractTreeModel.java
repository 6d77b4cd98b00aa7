// Stand-in for the platform's tree model base: keeps listeners and tells them of inserted, removed and changed nodes.
package com.intellij.util.ui.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel {
  protected final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

  @Override public void addTreeModelListener(TreeModelListener l) { listeners.add(l); }
  @Override public void removeTreeModelListener(TreeModelListener l) { listeners.remove(l); }
  @Override public void valueForPathChanged(TreePath path, Object newValue) {}

  protected void treeNodesInserted(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener l : listeners) l.treeNodesInserted(event);
  }
  protected void treeNodesRemoved(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener l : listeners) l.treeNodesRemoved(event);
  }
  protected void treeNodesChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener l : listeners) l.treeNodesChanged(event);
  }
  protected void treeStructureChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener l : listeners) l.treeStructureChanged(event);
  }
}
