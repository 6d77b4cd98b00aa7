package com.intellij.ide.b.b;

import com.intellij.ide.b.D.Gu;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class Gl implements Runnable {
  private final Future future;
  private final Gu action;

  public Gl(Future future, Gu action) {
    this.future = future;
    this.action = action;
  }

  @Override
  public void run() {
    if (!future.isDone() || future.isCancelled()) {
      return;
    }
    try {
      action.G(future.get());
    }
    catch (InterruptedException | ExecutionException ignored) {
    }
  }
}
