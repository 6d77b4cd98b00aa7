// Stand-in for the platform's execution manager: the topic on which starts and ends are published.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public final class ExecutionManager {
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = Topic.create("Execution", ExecutionListener.class);
  private ExecutionManager() {}

  private static final java.util.Map<com.intellij.openapi.project.Project, ExecutionManager> instances = new java.util.WeakHashMap<>();

  public static ExecutionManager getInstance(com.intellij.openapi.project.Project project) {
    synchronized (instances) { return instances.computeIfAbsent(project, p -> new ExecutionManager()); }
  }

  /** Runs the environment again with its runner (the first registered runner that takes it when it has none). */
  public void restartRunProfile(com.intellij.execution.runners.ExecutionEnvironment environment) {
    com.intellij.execution.runners.ProgramRunner<?> runner = environment.getRunner();
    if (runner == null) runner = com.intellij.execution.runners.ProgramRunner.getRunner(environment.getExecutor().getId(), environment.getRunProfile());
    if (runner == null) throw new IllegalStateException("no runner for " + environment.getRunProfile() + " with " + environment.getExecutor());
    try {
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
