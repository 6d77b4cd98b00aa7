package com.intellij.ide.dialogs;

import javax.swing.JButton;

public interface DialogCallbacks {
  JButton getOKButton();

  void setOkEnabled(int keyHigh, boolean enabled, short keyMid, char keyLow);

  void setStatusText(int keyHigh, short keyMid, String text, char keyLow);

  void showAfterSplash(int keyHigh, short keyMid, char keyLow);

  default void setAutoAdjustable(boolean autoAdjustable) {
  }
}
