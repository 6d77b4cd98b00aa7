// Stand-in for the platform's "execution already finished" signal.
package com.intellij.execution;

public class ExecutionFinishedException extends ExecutionException {
  public ExecutionFinishedException() { super("execution finished"); }
}
