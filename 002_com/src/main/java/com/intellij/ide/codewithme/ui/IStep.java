package com.intellij.ide.codewithme.ui;

/** A page that the navigation shows; the flag tells the flow the pages were made for. */
public abstract class IStep extends BaseStep<Object> {
  private static volatile int flow;

  protected IStep(Object model, long key) {
    super(model, key);
  }

  public static int flowFlag() {
    return flow;
  }
}
