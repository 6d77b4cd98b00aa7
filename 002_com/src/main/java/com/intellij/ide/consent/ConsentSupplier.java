package com.intellij.ide.consent;

public class ConsentSupplier {
  private final String title;
  private final Object consent;

  public ConsentSupplier(String title, long key, Object consent) {
    this.title = title;
    this.consent = consent;
  }
}
