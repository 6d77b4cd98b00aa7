// Stand-in for the platform's command line that asks for a pseudo-terminal; here it starts like any other command line.
package com.intellij.execution.configurations;

import java.util.List;

public class PtyCommandLine extends GeneralCommandLine {
  public PtyCommandLine() {}
  public PtyCommandLine(List<String> command) { super(command); }
  public PtyCommandLine(GeneralCommandLine original) { super(original); }

  public PtyCommandLine withConsoleMode(boolean value) { return this; }
}
