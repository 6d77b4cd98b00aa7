package com.intellij.ide.codewithme.ui;

import com.intellij.ide.dialogs.ApplicationInfoHolder;
import javax.swing.JPanel;

/** A panel of the licence dialog over its model, with the product's application info. */
public abstract class LicenseBasePanel<M> extends JPanel {
  protected final ApplicationInfoHolder myAppInfo;
  protected final M myModel;

  protected LicenseBasePanel(long key, ApplicationInfoHolder appInfo, M model) {
    myAppInfo = appInfo;
    myModel = model;
  }

  public M getModel() {
    return myModel;
  }

  /** Called when the model changed. */
  public void applyChange(long key) {
  }

  /** Tells the panel's listeners. */
  public void dispatchEvent(long key) {
  }

  void initState(long key) {
  }

  void onInit(long key) {
  }
}
