// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class ExpandLabel extends javax.swing.JComponent {
    public ExpandLabel() {
    }
    public void setIcon(Object p0) {
    }
}
