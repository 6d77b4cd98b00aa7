// Stand-in for the platform's execution environment: what is started, by which executor and runner, in which project.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public class ExecutionEnvironment extends UserDataHolderBase implements com.intellij.openapi.Disposable {
  private final Executor executor;
  private ProgramRunner<?> runner;
  private final RunnerAndConfigurationSettings settings;
  private final Project project;
  private final RunProfile runProfile;
  private ProgramRunner.Callback callback;
  private RunContentDescriptor contentToReuse;
  private long executionId = System.nanoTime();
  private RunnerSettings runnerSettings;
  private RunProfileState state;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
    this(executor, runner, settings, project, settings.getConfiguration());
  }
  public ExecutionEnvironment(RunProfile runProfile, Executor executor, Project project, RunnerSettings runnerSettings) {
    this(executor, null, null, project, runProfile);
    this.runnerSettings = runnerSettings;
  }
  private ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project, RunProfile runProfile) {
    this.executor = executor;
    this.runner = runner;
    this.settings = settings;
    this.project = project;
    this.runProfile = runProfile;
  }

  public Executor getExecutor() { return executor; }
  public ProgramRunner<?> getRunner() { return runner; }
  public void setRunner(ProgramRunner<?> value) { runner = value; }
  public String getRunnerId() { return runner == null ? "" : runner.getRunnerId(); }
  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() { return settings; }
  public Project getProject() { return project; }
  public RunProfile getRunProfile() { return runProfile; }
  public ProgramRunner.Callback getCallback() { return callback; }
  public void setCallback(ProgramRunner.Callback value) { callback = value; }
  public RunContentDescriptor getContentToReuse() { return contentToReuse; }
  public void setContentToReuse(RunContentDescriptor value) { contentToReuse = value; }
  public long getExecutionId() { return executionId; }
  public void setExecutionId(long value) { executionId = value; }
  public RunProfileState getState() throws ExecutionException {
    if (state == null) state = runProfile.getState(executor, this);
    return state;
  }
  public void setState(RunProfileState value) { state = value; }
  /** Ends what lives as long as this run, such as its lifetime. */
  @Override public void dispose() {}
  @Override public String toString() { return runProfile.getName() + " (" + executor.getId() + ")"; }
}
