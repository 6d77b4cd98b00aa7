package com.intellij.ide.runtime;

/**
 * A named runtime source.
 */
public class I {
  private final String name;

  public I(String name, long key) {
    this.name = name;
  }
}
