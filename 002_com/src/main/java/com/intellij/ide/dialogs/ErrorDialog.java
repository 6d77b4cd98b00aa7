package com.intellij.ide.dialogs;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ErrorDialog extends DialogWrapper {
  private final Object message;

  public ErrorDialog(int keyHigh, Object message, short keyMid, char keyLow) {
    super(true);
    this.message = message;
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(String.valueOf(message));
  }
}
