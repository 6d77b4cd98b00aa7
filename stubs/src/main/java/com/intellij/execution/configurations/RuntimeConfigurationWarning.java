// Stand-in for the platform's non-blocking configuration warning.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  private final Runnable quickFix;
  public RuntimeConfigurationWarning(String message) { this(message, null); }
  public RuntimeConfigurationWarning(String message, Runnable quickFix) { super(message); this.quickFix = quickFix; }
}
