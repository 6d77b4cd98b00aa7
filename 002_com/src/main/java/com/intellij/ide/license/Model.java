package com.intellij.ide.license;

public class Model {
  private final Object source;

  public Model(Object source, long seed) {
    this.source = source;
  }

  public Model(String licenseKey, long seed) {
    this((Object) licenseKey, seed);
  }
}
