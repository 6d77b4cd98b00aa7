package com.intellij.ide.license;

/**
 * Ends a parse early; it carries no stack trace.
 */
public class StopParsing extends RuntimeException {
  public StopParsing() {
    super(null, null, false, false);
  }
}
