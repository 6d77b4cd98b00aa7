package com.intellij.ide.b;

public class W {
  private final k state;

  public W(k state, long key) {
    this.state = state;
  }
}
