package com.intellij.ide.b.D;

public interface Gu {
  void G(Object value);
}
