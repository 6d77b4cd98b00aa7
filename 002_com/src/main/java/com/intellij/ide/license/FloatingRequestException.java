package com.intellij.ide.license;

/**
 * A floating-licence request that failed.
 */
public class FloatingRequestException extends RuntimeException {
  public FloatingRequestException() {
  }
}
