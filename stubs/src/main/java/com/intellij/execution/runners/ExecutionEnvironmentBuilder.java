// Stand-in for the platform's builder of execution environments: a profile, an executor and the runner that takes them.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironmentBuilder {
  private final Project project;
  private final Executor executor;
  private final RunProfile profile;
  private ProgramRunner<?> runner;

  private ExecutionEnvironmentBuilder(Project project, Executor executor, RunProfile profile) {
    this.project = project;
    this.executor = executor;
    this.profile = profile;
  }

  public static ExecutionEnvironmentBuilder create(Project project, Executor executor, RunProfile profile) {
    return new ExecutionEnvironmentBuilder(project, executor, profile);
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> value) { runner = value; return this; }

  public ExecutionEnvironment build() {
    ExecutionEnvironment environment = new ExecutionEnvironment(profile, executor, project, null);
    ProgramRunner<?> chosen = runner != null ? runner : ProgramRunner.getRunner(executor.getId(), profile);
    if (chosen != null) environment.setRunner(chosen);
    return environment;
  }
}
