// Stand-in for the platform's handler that collects a process's output until it ends.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput output = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    addProcessListener(new ProcessListener() {
      @Override public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText()); else if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
      }
      @Override public void processTerminated(ProcessEvent event) { output.setExitCode(event.getExitCode()); }
    });
  }

  public ProcessOutput runProcess() { startNotify(); waitFor(); return output; }
  public ProcessOutput runProcess(int timeoutMillis) {
    startNotify();
    if (!waitFor(timeoutMillis)) { output.setTimeout(); destroyProcess(); }
    return output;
  }
}
