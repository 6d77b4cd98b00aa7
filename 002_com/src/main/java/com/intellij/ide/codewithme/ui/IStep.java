package com.intellij.ide.codewithme.ui;

public abstract class IStep extends BaseStep<Object> {
  private static volatile int flow;

  protected IStep(Object model, long key) {
    super(model, key);
  }

  public static int flowFlag() {
    return flow;
  }
}
