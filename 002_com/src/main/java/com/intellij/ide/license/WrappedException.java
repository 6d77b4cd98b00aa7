package com.intellij.ide.license;

public class WrappedException extends RuntimeException {
  private final Object source;

  public WrappedException(Object source, Throwable cause) {
    super(cause);
    this.source = source;
  }
}
