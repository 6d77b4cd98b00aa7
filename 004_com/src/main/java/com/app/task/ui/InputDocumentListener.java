// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class InputDocumentListener implements javax.swing.event.DocumentListener {
  public void insertUpdate(javax.swing.event.DocumentEvent e) {
  }
  public void removeUpdate(javax.swing.event.DocumentEvent e) {
  }
  public void changedUpdate(javax.swing.event.DocumentEvent e) {
  }
  public InputDocumentListener() {
  }
  public InputDocumentListener(Object p0, Object p1) {
  }
}
