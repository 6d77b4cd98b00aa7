package com.intellij.ide.license;

public class DecodeException extends RuntimeException {
  public DecodeException() {
  }

  public DecodeException(String message) {
    super(message);
  }
}
