// Stand-in for the platform's "cannot start this configuration" failure.
package com.intellij.execution;

public class CantRunException extends ExecutionException {
  public CantRunException(String message) { super(message); }
  public CantRunException(String message, Throwable cause) { super(message, cause); }
}
