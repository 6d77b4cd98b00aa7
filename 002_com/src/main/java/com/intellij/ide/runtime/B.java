package com.intellij.ide.runtime;

import java.io.File;

public class B {
  private final F source;
  private final String name;
  private final File folder;

  public B(int keyHigh, F source, short keyMid, char keyLow, String name, File folder) {
    this.source = source;
    this.name = name;
    this.folder = folder;
  }
}
