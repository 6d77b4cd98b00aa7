// Stand-in for the platform's process handler of a debug process that has no process of its own: ends when it is destroyed or detached.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import java.io.OutputStream;

public class DefaultDebugProcessHandler extends ProcessHandler {
  @Override protected void destroyProcessImpl() { notifyProcessTerminated(0); }
  @Override protected void detachProcessImpl() { notifyProcessDetached(); }
  @Override public boolean detachIsDefault() { return true; }
  @Override public OutputStream getProcessInput() { return null; }
}
