package com.intellij.ide.b.b;

public class GV extends com.intellij.ide.b.f {
  private final GA owner;
  private final com.intellij.ide.b.D.GL workspace;

  public GV(GA owner, com.intellij.ide.b.D.GL workspace) {
    this.owner = owner;
    this.workspace = workspace;
  }
}
