// Stand-in for the platform's helper that runs a configuration with an executor: the first registered runner that takes it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;

public final class ProgramRunnerUtil {
  private ProgramRunnerUtil() {}

  public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    RunConfiguration configuration = settings.getConfiguration();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) throw new IllegalStateException("no runner for " + configuration.getName() + " with " + executor.getId());
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, settings, configuration.getProject());
    try {
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
