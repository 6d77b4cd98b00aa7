package com.intellij.ide.consent;

/** Told which card the consent panel shows. */
public interface CardCallback {
  void apply(Object kind) throws Throwable;
}
