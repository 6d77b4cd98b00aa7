// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class ConsentHelper extends javax.swing.JComponent {
  public ConsentHelper() {
  }
  public ConsentHelper(long p0, Object p1) {
  }
}
