package com.intellij.ide.b.D.b;

import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

/**
 * A presenter step: the action to run, the branch it belongs to and its message.
 */
public class D extends T {
  private final Supplier<CompletionStage<Void>> step;
  private final String branch;
  private final String message;

  public D(Supplier<CompletionStage<Void>> step, String branch, String message) {
    this.step = step;
    this.branch = branch;
    this.message = message;
  }
}
