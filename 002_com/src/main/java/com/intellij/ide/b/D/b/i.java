package com.intellij.ide.b.D.b;

/**
 * Base of the licence list items: the model they belong to.
 */
public class i {
  protected final com.intellij.ide.b.D.GJ model;

  public i(long key, com.intellij.ide.b.D.GJ model) {
    this.model = model;
  }
}
