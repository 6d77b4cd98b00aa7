package com.intellij.ide.b.D;

public class GL extends com.intellij.ide.b.f {
  private final com.intellij.ide.runtime.I source;

  public GL(com.intellij.ide.runtime.I source, long key) {
    this.source = source;
  }
}
