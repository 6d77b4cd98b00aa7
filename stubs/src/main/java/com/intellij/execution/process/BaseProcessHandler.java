// Stand-in for the platform's handler of a real java.lang.Process.
package com.intellij.execution.process;

import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;

  protected BaseProcessHandler(T process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset;
  }
  public T getProcess() { return myProcess; }
  public String getCommandLine() { return myCommandLine; }
  public Charset getCharset() { return myCharset; }
  @Override public OutputStream getProcessInput() { return myProcess.getOutputStream(); }
  @Override public boolean detachIsDefault() { return false; }
  @Override protected void destroyProcessImpl() { myProcess.destroy(); }
  @Override protected void detachProcessImpl() { notifyProcessDetached(); }
}
