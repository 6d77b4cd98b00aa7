// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.jetbrains.codewithme.crypto;

public class ResultHolder<T> {
  private volatile T value;

  public ResultHolder(long key, T initial) {
    value = initial;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
