// Stand-in for the platform's plain execution result.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole console;
  private final ProcessHandler handler;
  private final List<AnAction> actions = new ArrayList<>();

  public DefaultExecutionResult() { this(null, null); }
  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler handler, AnAction... actions) {
    this.console = console;
    this.handler = handler;
    this.actions.addAll(Arrays.asList(actions));
  }
  @Override public ExecutionConsole getExecutionConsole() { return console; }
  @Override public ProcessHandler getProcessHandler() { return handler; }
  @Override public AnAction[] getActions() { return actions.toArray(new AnAction[0]); }
}
