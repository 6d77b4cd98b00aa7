package com.intellij.ide.license;

/**
 * JSON that could not be decoded.
 */
public class DecodeException extends RuntimeException {
  public DecodeException() {
  }

  public DecodeException(String message) {
    super(message);
  }
}
