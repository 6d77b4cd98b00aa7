package com.intellij.ide.license;

/**
 * The model of a licence key, made from the key text or from a converted key.
 */
public class Model {
  private final Object source;

  public Model(Object source, long seed) {
    this.source = source;
  }

  public Model(String licenseKey, long seed) {
    this((Object) licenseKey, seed);
  }
}
