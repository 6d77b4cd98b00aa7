package com.intellij.account.common.errors;

/**
 * A member that could not be reached.
 */
public class ReflectionException extends RuntimeException {
  public ReflectionException() {
  }
}
