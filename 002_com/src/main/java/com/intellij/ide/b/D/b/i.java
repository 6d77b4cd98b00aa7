package com.intellij.ide.b.D.b;

public class i {
  protected final com.intellij.ide.b.D.GJ model;

  public i(long key, com.intellij.ide.b.D.GJ model) {
    this.model = model;
  }
}
