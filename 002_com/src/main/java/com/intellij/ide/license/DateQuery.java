package com.intellij.ide.license;

public class DateQuery {
  private final String key;

  public DateQuery(long seed, String key) {
    this.key = key;
  }
}
