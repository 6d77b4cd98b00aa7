package com.intellij.ide.b.b;

public class r {
  private final String id;

  public r(long key, String id) {
    this.id = id;
  }
}
