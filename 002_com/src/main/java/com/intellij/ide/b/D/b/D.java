package com.intellij.ide.b.D.b;

import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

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
