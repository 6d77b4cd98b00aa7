package com.intellij.ide.consent;

public class DialogSupplier {
  private final State state;
  private final ConsentTarget target;
  private final String title;

  public DialogSupplier(long key, State state, ConsentTarget target, String title) {
    this.state = state;
    this.target = target;
    this.title = title;
  }
}
