package com.intellij.ide.b.D;

/**
 * An action run with the value of a finished future.
 */
public interface Gu {
  void G(Object value);
}
