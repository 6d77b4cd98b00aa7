package com.intellij.ide.b.D.b;

public class X {
  protected final com.intellij.ide.b.k view;
  protected final com.intellij.ide.b.D.GY context;
  protected final com.intellij.ide.b.I.k state;
  protected final com.intellij.ide.b.D.GJ model;

  public X(int keyHigh, com.intellij.ide.b.k view, com.intellij.ide.b.D.GY context, short keyMid, char keyLow,
           com.intellij.ide.b.I.k state, com.intellij.ide.b.D.GJ model) {
    this.view = view;
    this.context = context;
    this.state = state;
    this.model = model;
  }
}
