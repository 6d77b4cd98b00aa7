package com.intellij.ide.codewithme.ui;

import javax.swing.JPanel;

public abstract class t<M> extends JPanel {
  protected final M n;

  protected t(M model, long key) {
    n = model;
  }

  JPanel G(int keyHigh, short keyMiddle, char keyLow) {
    return this;
  }
}
