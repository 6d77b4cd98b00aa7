// Stand-in for the platform's result of starting a profile: console, process handler and actions.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public interface ExecutionResult {
  ExecutionConsole getExecutionConsole();
  ProcessHandler getProcessHandler();
  default AnAction[] getActions() { return new AnAction[0]; }
}
