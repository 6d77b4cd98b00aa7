package com.intellij.ide.license;

public class LoadException extends RuntimeException {
  public LoadException() {
  }
}
