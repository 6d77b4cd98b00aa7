package com.intellij.ide.b.b;

public class b6 {
  private final GF owner;
  private final com.intellij.ide.runtime.F item;
  private final com.intellij.ide.runtime.B binding;

  public b6(GF owner, com.intellij.ide.runtime.F item, long key, com.intellij.ide.runtime.B binding) {
    this.owner = owner;
    this.item = item;
    this.binding = binding;
  }
}
