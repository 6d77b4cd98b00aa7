package com.intellij.ide.b.b;

/**
 * A query for one value by its id.
 */
public class r {
  private final String id;

  public r(long key, String id) {
    this.id = id;
  }
}
