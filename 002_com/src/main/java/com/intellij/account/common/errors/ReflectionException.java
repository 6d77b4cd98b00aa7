package com.intellij.account.common.errors;

public class ReflectionException extends RuntimeException {
  public ReflectionException() {
  }
}
