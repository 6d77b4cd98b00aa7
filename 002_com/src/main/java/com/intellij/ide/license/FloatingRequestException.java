package com.intellij.ide.license;

public class FloatingRequestException extends RuntimeException {
  public FloatingRequestException() {
  }
}
