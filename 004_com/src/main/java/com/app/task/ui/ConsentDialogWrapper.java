// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ConsentDialogWrapper extends com.intellij.openapi.ui.DialogWrapper {
  public ConsentDialogWrapper(long key, String agreementText, Object consent) { super(false); }
  @Override protected javax.swing.JComponent createCenterPanel() { return null; }
}
