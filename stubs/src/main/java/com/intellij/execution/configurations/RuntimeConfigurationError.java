// Stand-in for the platform's blocking configuration error.
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  private final Runnable quickFix;
  public RuntimeConfigurationError(String message) { this(message, null); }
  public RuntimeConfigurationError(String message, Runnable quickFix) { super(message); this.quickFix = quickFix; }
}
