// Stand-in for the platform's program runner, registered under programRunner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = new ExtensionPointName<>("com.intellij.programRunner");

  interface Callback {
    void processStarted(RunContentDescriptor descriptor);
    default void processNotStarted(Throwable error) {}
  }

  String getRunnerId();
  boolean canRun(String executorId, RunProfile profile);
  void execute(ExecutionEnvironment environment) throws ExecutionException;

  static ProgramRunner<?> getRunner(String executorId, RunProfile settings) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) if (runner.canRun(executorId, settings)) return runner;
    return null;
  }
}
