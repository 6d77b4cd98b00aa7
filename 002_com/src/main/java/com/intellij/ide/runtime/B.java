package com.intellij.ide.runtime;

import java.io.File;

/**
 * A runtime item bound to its source, a name and the folder it is kept in.
 */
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
