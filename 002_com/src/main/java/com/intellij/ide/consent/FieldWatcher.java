// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class FieldWatcher implements javax.swing.event.DocumentListener {
  public void insertUpdate(javax.swing.event.DocumentEvent e) {
  }
  public void removeUpdate(javax.swing.event.DocumentEvent e) {
  }
  public void changedUpdate(javax.swing.event.DocumentEvent e) {
  }
  public FieldWatcher() {
  }
  public FieldWatcher(Object p0, Object p1) {
  }
}
