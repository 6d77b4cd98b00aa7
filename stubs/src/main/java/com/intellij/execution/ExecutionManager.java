// Stand-in for the platform's execution manager: the topic on which starts and ends are published, and the restart of a run.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public final class ExecutionManager {
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = Topic.create("Execution", ExecutionListener.class);
  private ExecutionManager() {}

  private static final java.util.Map<com.intellij.openapi.project.Project, ExecutionManager> instances = new java.util.WeakHashMap<>();

  public static ExecutionManager getInstance(com.intellij.openapi.project.Project project) {
    synchronized (instances) { return instances.computeIfAbsent(project, p -> new ExecutionManager()); }
  }

  /**
   * Runs the environment again with its runner (the first registered runner that takes it when it has none). Its run tab becomes the
   * environment's content, and the start is published on the execution topic.
   */
  public void restartRunProfile(com.intellij.execution.runners.ExecutionEnvironment environment) {
    com.intellij.execution.runners.ProgramRunner<?> runner = environment.getRunner();
    if (runner == null) runner = com.intellij.execution.runners.ProgramRunner.getRunner(environment.getExecutor().getId(), environment.getRunProfile());
    if (runner == null) throw new IllegalStateException("no runner for " + environment.getRunProfile() + " with " + environment.getExecutor());
    environment.setRunner(runner);
    ExecutionListener publisher = environment.getProject().getMessageBus().syncPublisher(EXECUTION_TOPIC);
    if (environment.getCallback() == null) environment.setCallback(new com.intellij.execution.runners.ProgramRunner.Callback() {
      @Override public void processStarted(com.intellij.execution.ui.RunContentDescriptor descriptor) {
        environment.setContentToReuse(descriptor);
        publisher.processStarted(environment.getExecutor().getId(), environment, descriptor == null ? null : descriptor.getProcessHandler());
      }
      @Override public void processNotStarted(Throwable error) { publisher.processNotStarted(environment.getExecutor().getId(), environment); }
    });
    try {
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
