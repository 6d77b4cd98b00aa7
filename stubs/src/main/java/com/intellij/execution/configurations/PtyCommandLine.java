// Stand-in for the platform's command line that asks for a pseudo-terminal; here it starts like any other command line.
package com.intellij.execution.configurations;

import java.util.List;

public class PtyCommandLine extends GeneralCommandLine {
  private boolean consoleMode = true;
  private int initialColumns = -1;
  private int initialRows = -1;

  public PtyCommandLine() {}
  public PtyCommandLine(List<String> command) { super(command); }
  public PtyCommandLine(GeneralCommandLine original) { super(original); }

  public boolean isConsoleMode() { return consoleMode; }
  public PtyCommandLine withConsoleMode(boolean value) { consoleMode = value; return this; }
  public PtyCommandLine withInitialColumns(Integer value) { initialColumns = value == null ? -1 : value; return this; }
  public PtyCommandLine withInitialRows(Integer value) { initialRows = value == null ? -1 : value; return this; }
  public int getInitialColumns() { return initialColumns; }
  public int getInitialRows() { return initialRows; }
}
