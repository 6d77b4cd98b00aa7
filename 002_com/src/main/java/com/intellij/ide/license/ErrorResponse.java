package com.intellij.ide.license;

/**
 * An error answer of the licence server.
 */
public class ErrorResponse extends RuntimeException {
  public ErrorResponse() {
  }
}
