package com.intellij.ide.license;

/**
 * A failure of a licence record, wrapped with the record it came from.
 */
public class WrappedException extends RuntimeException {
  private final Object source;

  public WrappedException(Object source, Throwable cause) {
    super(cause);
    this.source = source;
  }
}
