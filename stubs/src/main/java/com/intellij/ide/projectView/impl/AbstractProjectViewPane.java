// Stand-in for the platform's project-view pane: a tree of nodes with selection, expansion memory and data for actions.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProjectViewPane implements Disposable, UiDataProvider {
  protected final Project myProject;
  protected JTree myTree;
  private final List<TreePath> expandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  /** A pane whose selection completes later. */
  public interface ProjectViewPaneWithAsyncSelect {
  }

  public abstract String getId();
  public abstract int getWeight();
  public abstract String getTitle();
  public abstract Icon getIcon();
  public abstract JComponent createComponent();
  public abstract SelectInTarget createSelectInTarget();
  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);
  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus) {
    select(element, file, requestFocus);
    return ActionCallback.DONE;
  }

  public boolean supportsManualOrder() { return false; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return false; }
  public boolean supportsFlattenModules() { return false; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return false; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return false; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  protected void enableDnD() {
  }

  public JTree getTree() {
    return myTree;
  }

  public Project getProject() {
    return myProject;
  }

  /** Remembers which paths are expanded. */
  protected void saveExpandedPaths() {
    expandedPaths.clear();
    if (myTree == null) return;
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      if (myTree.isExpanded(path)) expandedPaths.add(path);
    }
  }

  /** Expands again the paths remembered last. */
  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : expandedPaths) myTree.expandPath(path);
  }

  /** The user objects of the selected rows. */
  public Object[] getSelectedUserObjects() {
    if (myTree == null) return new Object[0];
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null) return new Object[0];
    List<Object> result = new ArrayList<>();
    for (TreePath path : paths) {
      Object last = path.getLastPathComponent();
      result.add(last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)last).getUserObject() : last);
    }
    return result.toArray();
  }

  /** The selected user objects of the given class. */
  public <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    List<T> result = new ArrayList<>();
    for (Object o : getSelectedUserObjects()) {
      if (nodeClass.isInstance(o)) result.add(nodeClass.cast(o));
    }
    return result;
  }

  @Override
  public void uiDataSnapshot(DataSink sink) {
  }

  @Override
  public void dispose() {
    myTree = null;
  }
}
