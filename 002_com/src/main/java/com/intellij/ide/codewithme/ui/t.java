package com.intellij.ide.codewithme.ui;

import javax.swing.JPanel;

/** A panel over a licensing model: the model it shows, and the panel it makes. */
public abstract class t<M> extends JPanel {
  protected final M n;

  protected t(M model, long key) {
    n = model;
  }

  JPanel G(int keyHigh, short keyMiddle, char keyLow) {
    return this;
  }
}
