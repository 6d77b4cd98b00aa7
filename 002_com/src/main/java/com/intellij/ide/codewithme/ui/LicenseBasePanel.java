package com.intellij.ide.codewithme.ui;

import com.intellij.ide.dialogs.ApplicationInfoHolder;
import javax.swing.JPanel;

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

  public void applyChange(long key) {
  }

  public void dispatchEvent(long key) {
  }

  void initState(long key) {
  }

  void onInit(long key) {
  }
}
