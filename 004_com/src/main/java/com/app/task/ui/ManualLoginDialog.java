// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ManualLoginDialog extends com.intellij.openapi.ui.DialogWrapper {
  public ManualLoginDialog(char high, Object presenter, Object context, short middle, int low, String appVersionName) { super(false); }
  @Override protected javax.swing.JComponent createCenterPanel() { return null; }
}
