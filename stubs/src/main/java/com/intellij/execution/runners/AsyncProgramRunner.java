// Stand-in for the platform's runner whose start completes later, through a promise; the process of the run tab it hands back is started.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  @Override public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    execute(environment, state).onSuccess(descriptor -> {
      // the run tab is shown, then its process started, as the execution manager does
      if (descriptor != null && descriptor.getProcessHandler() != null && !descriptor.getProcessHandler().isStartNotified()) descriptor.getProcessHandler().startNotify();
      if (environment.getCallback() != null) environment.getCallback().processStarted(descriptor);
    }).onError(error -> {
      if (environment.getCallback() != null) environment.getCallback().processNotStarted(error);
    });
  }
  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;
}
