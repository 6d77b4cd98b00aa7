package com.intellij.ide.dialogs;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExitProgressDialog extends DialogWrapper {
  private final Session session;

  public ExitProgressDialog(Session session, long key) {
    super(true);
    this.session = session;
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(String.valueOf(session));
  }
}
