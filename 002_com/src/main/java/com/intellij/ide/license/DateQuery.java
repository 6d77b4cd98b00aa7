package com.intellij.ide.license;

/**
 * A query for the dates of a licence key.
 */
public class DateQuery {
  private final String key;

  public DateQuery(long seed, String key) {
    this.key = key;
  }
}
