// Stand-in for the platform's collected output and exit code of a finished process.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder stdout = new StringBuilder();
  private final StringBuilder stderr = new StringBuilder();
  private int exitCode = -1;
  private boolean timeout;

  public ProcessOutput() {}
  public ProcessOutput(String stdout, String stderr, int exitCode, boolean timeout, boolean cancelled) {
    this.stdout.append(stdout); this.stderr.append(stderr); this.exitCode = exitCode; this.timeout = timeout;
  }
  synchronized void appendStdout(String text) { stdout.append(text); }
  synchronized void appendStderr(String text) { stderr.append(text); }
  public synchronized String getStdout() { return stdout.toString(); }
  public synchronized String getStderr() { return stderr.toString(); }
  public int getExitCode() { return exitCode; }
  public void setExitCode(int code) { exitCode = code; }
  public void setTimeout() { timeout = true; }
  public boolean isCancelled() { return false; }
}
