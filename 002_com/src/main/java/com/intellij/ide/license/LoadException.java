package com.intellij.ide.license;

/**
 * A licence entry that could not be loaded or saved.
 */
public class LoadException extends RuntimeException {
  public LoadException() {
  }
}
