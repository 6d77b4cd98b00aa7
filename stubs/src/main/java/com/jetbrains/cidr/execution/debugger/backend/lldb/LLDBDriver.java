// Stand-in for the native debugger platform's LLDB driver: its frontend is the command line that the configuration makes.
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import org.jetbrains.annotations.NotNull;

public class LLDBDriver extends DebuggerDriver {
  private final LLDBDriverConfiguration myStarter;
  private final ArchitectureType myArchitectureType;

  public LLDBDriver(@NotNull Handler handler, @NotNull LLDBDriverConfiguration starter, @NotNull ArchitectureType architectureType) {
    super(handler);
    myStarter = starter;
    myArchitectureType = architectureType;
  }

  public @NotNull LLDBDriverConfiguration getStarter() { return myStarter; }

  public @NotNull ArchitectureType getArchitectureType() { return myArchitectureType; }

  @Override
  protected @NotNull GeneralCommandLine createFrontendCommandLine() throws ExecutionException {
    return myStarter.createDriverCommandLine(this, myArchitectureType);
  }

  public @NotNull String executeDebuggerCommand(@NotNull DebuggerCommandContext context, @NotNull String command) throws ExecutionException, DebuggerCommandException {
    return executeInterpreterCommand(command);
  }
}
