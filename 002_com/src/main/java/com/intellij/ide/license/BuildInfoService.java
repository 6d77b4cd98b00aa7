package com.intellij.ide.license;

/**
 * Build information for the licence requests. Its keys come from the hidden tables, so none resolves here.
 */
public class BuildInfoService {
  public Object resolveKey(long key) {
    return null;
  }
}
