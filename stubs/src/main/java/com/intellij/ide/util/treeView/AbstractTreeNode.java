// Stand-in for the platform's tree node of the views: a value with a parent, children and presentation.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private T myValue;
  private AbstractTreeNode<?> myParent;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

  public Project getProject() { return myProject; }
  public T getValue() { return myValue; }
  public void setValue(T value) { myValue = value; }
  public AbstractTreeNode<?> getParent() { return myParent; }
  public void setParent(AbstractTreeNode<?> parent) { myParent = parent; }
  public String getName() { return myValue == null ? null : myValue.toString(); }

  @Override
  public String toString() { return String.valueOf(getName()); }
}
