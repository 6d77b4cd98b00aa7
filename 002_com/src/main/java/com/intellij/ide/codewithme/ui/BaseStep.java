package com.intellij.ide.codewithme.ui;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public abstract class BaseStep<M> extends JPanel {
  protected final M myModel;
  private final String myTitle;

  protected BaseStep(M model, long key) {
    this(model, null, key);
  }

  protected BaseStep(M model, String title, long key) {
    super(new BorderLayout());
    myModel = model;
    myTitle = title;
  }

  public M getModel() {
    return myModel;
  }

  public String getTitle() {
    return myTitle;
  }

  /** Where the page stands among the pages: lower first. */
  int getOrder(long key) {
    return 0;
  }

  JPanel createContentPanel(int keyPart, short keyShort, char keyChar) {
    return this;
  }

  JPanel createPanel(int keyHigh, short keyMid, char keyLow) {
    return createContentPanel(keyHigh, keyMid, keyLow);
  }

  protected boolean canProceed() {
    return true;
  }
}
