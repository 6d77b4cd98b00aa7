package com.intellij.ide.b.b;

public class C extends com.intellij.ide.b.j {
  private final com.intellij.ide.b.k state;
  private final String licenseCode;
  private final int sessionId;

  public C(com.intellij.ide.b.k state, long key, String licenseCode, int sessionId) {
    this.state = state;
    this.licenseCode = licenseCode;
    this.sessionId = sessionId;
  }

  public C(long key, com.intellij.ide.b.k state) {
    this(state, key, null, 0);
  }
}
