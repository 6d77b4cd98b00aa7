package com.intellij.ide.runtime;

public class I {
  private final String name;

  public I(String name, long key) {
    this.name = name;
  }
}
