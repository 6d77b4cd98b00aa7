// Stand-in for the platform's configuration check failure.
package com.intellij.execution.configurations;

public class RuntimeConfigurationException extends Exception {
  private final String title;
  public RuntimeConfigurationException(String message) { this(message, "Run Configuration Error"); }
  public RuntimeConfigurationException(String message, String title) { super(message); this.title = title; }
  public RuntimeConfigurationException(String message, Throwable cause) { super(message, cause); this.title = "Run Configuration Error"; }
  public String getTitle() { return title; }
}
