package com.intellij.ide.b.D;

public class s {
  private final com.intellij.ide.b.I.k state;
  private final GY context;
  private final com.intellij.ide.b.k view;

  public s(com.intellij.ide.b.I.k state, long key, GY context, com.intellij.ide.b.k view) {
    this.state = state;
    this.context = context;
    this.view = view;
  }
}
