package com.intellij.ide.license;

public class ProtocolException extends RuntimeException {
  private final String details;

  public ProtocolException(String message) {
    this(message, null);
  }

  public ProtocolException(String message, String details) {
    super(message);
    this.details = details;
  }
}
