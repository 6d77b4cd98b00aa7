package com.intellij.ide.license;

public class BrowserException extends RuntimeException {
  private final String details;

  public BrowserException(String description, String details, long key) {
    super(description);
    this.details = details;
  }

  public BrowserException(String description, long key) {
    this(description, null, key);
  }
}
