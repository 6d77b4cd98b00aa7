// Stand-in for the platform's handler that can ask a process to stop before killing it.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import java.nio.charset.Charset;

public class KillableProcessHandler extends OSProcessHandler {
  private boolean killSoftly = true;

  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }
  public KillableProcessHandler(Process process, String commandLine) { super(process, commandLine); }
  public KillableProcessHandler(Process process, String commandLine, Charset charset) { super(process, commandLine, charset); }

  public void setShouldKillProcessSoftly(boolean value) { killSoftly = value; }
  protected boolean shouldKillProcessSoftly() { return killSoftly; }

  /** Asks the process to stop (SIGTERM); true when the request was made. */
  protected boolean destroyProcessGracefully() {
    myProcess.destroy();
    return true;
  }

  @Override protected void destroyProcessImpl() {
    if (!shouldKillProcessSoftly() || !destroyProcessGracefully()) killProcess();
  }

  public void killProcess() { myProcess.destroyForcibly(); }
}
