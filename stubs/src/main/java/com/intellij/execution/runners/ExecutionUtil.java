// Stand-in for the platform's execution helpers: errors are printed.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import javax.swing.Icon;

public final class ExecutionUtil {
  private ExecutionUtil() {}
  public static void handleExecutionError(Project project, String toolWindowId, String taskName, Throwable e) {
    System.out.println("[" + toolWindowId + "] " + taskName + ": " + e.getMessage());
  }
  public static void handleExecutionError(ExecutionEnvironment environment, ExecutionException e) {
    handleExecutionError(environment.getProject(), environment.getExecutor().getToolWindowId(), environment.getRunProfile().getName(), e);
  }
  /** The icon with a live mark over it. */
  public static Icon withLiveIndicator(Icon base) { return new com.intellij.ui.LayeredIcon(base); }
}
