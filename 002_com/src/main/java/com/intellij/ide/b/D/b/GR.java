package com.intellij.ide.b.D.b;

import java.util.concurrent.CompletionStage;

public interface GR {

  CompletionStage<Void> r();

  CompletionStage<Void> a();

  CompletionStage<Void> b_3();

  void F(int direction, short gen, char txH);
}
