package com.intellij.ide.license;

public class KeyedArgs {
  private final String key;
  private final Object context;

  public KeyedArgs(long tag, String key, Object context) {
    this.key = key;
    this.context = context;
  }
}
