package com.intellij.ide.b;

/**
 * Holds the licence state of a session.
 */
public class W {
  private final k state;

  public W(k state, long key) {
    this.state = state;
  }
}
