package com.intellij.ide.b.b;

import java.util.function.Supplier;

public class t {
  private final Supplier<?> supplier;

  public t(Supplier<?> supplier) {
    this.supplier = supplier;
  }
}
