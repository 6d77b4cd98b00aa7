package com.intellij.ide.license;

/**
 * A licence error shown to the user: a description and, where there is one, its details.
 */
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
