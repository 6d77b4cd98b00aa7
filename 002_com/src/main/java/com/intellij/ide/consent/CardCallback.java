package com.intellij.ide.consent;

public interface CardCallback {
  void apply(Object kind) throws Throwable;
}
