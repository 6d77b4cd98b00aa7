package com.jetbrains.codewithme.crypto;

import java.util.function.Supplier;

public class Holder<T> {
  private final int capacity;
  private final Supplier<T> supplier;

  public Holder(int capacity, Supplier<T> supplier, long key) {
    this.capacity = capacity;
    this.supplier = supplier;
  }
}
