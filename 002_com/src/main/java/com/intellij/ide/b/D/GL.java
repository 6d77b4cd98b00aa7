package com.intellij.ide.b.D;

/**
 * The licence state loaded from a runtime source.
 */
public class GL extends com.intellij.ide.b.f {
  private final com.intellij.ide.runtime.I source;

  public GL(com.intellij.ide.runtime.I source, long key) {
    this.source = source;
  }
}
