package com.intellij.ide.license;

public class ErrorResponse extends RuntimeException {
  public ErrorResponse() {
  }
}
