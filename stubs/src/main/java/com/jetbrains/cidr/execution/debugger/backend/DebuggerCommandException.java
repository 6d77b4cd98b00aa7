// Stand-in for the native debugger platform's error of a failed debugger command.
package com.jetbrains.cidr.execution.debugger.backend;

public class DebuggerCommandException extends Exception {
  public DebuggerCommandException(String message) { super(message); }
}
