package com.intellij.ide.b.b;

import kotlinx.coroutines.Deferred;

public abstract class GW {

  protected boolean y(long key) {
    return false;
  }

  public com.intellij.ide.b.f G_5(long key) {
    return null;
  }

  public com.intellij.ide.b.W G_4(long key) {
    return null;
  }

  public String G_7(long key) {
    return null;
  }

  public com.intellij.ide.b.j G_9(long key) {
    return null;
  }

  protected boolean F_2(int i, short s, char c) {
    return false;
  }

  public void G(com.intellij.ide.b.J feedback, long localId) {
    
  }

  protected void D_3(long key) {
    
  }

  protected void r_3(long key) {
    
  }

  public Deferred G_10(long key) {
    return null;
  }

  protected void I(int level, short code, char sessionId) {
    
  }

  public static String[] G_19() {
    return null;
  }

  private final t factory;

  public GW(t factory, long key) {
    this.factory = factory;
  }
}
