// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ConsentController extends javax.swing.JComponent {
  public ConsentController() {
  }
  public ConsentController(Object p0, long p1) {
  }
  public void save(long p0) {
  }
}
