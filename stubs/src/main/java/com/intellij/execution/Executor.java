// Stand-in for the platform's executor: the kind of start (run, debug) a runner serves.
package com.intellij.execution;

import javax.swing.Icon;

public abstract class Executor {
  public abstract String getId();
  public String getToolWindowId() { return getId(); }
  public Icon getIcon() { return null; }
  @Override public String toString() { return getId(); }
}
