package com.intellij.ide.license;

public class StopParsing extends RuntimeException {
  public StopParsing() {
    super(null, null, false, false);
  }
}
