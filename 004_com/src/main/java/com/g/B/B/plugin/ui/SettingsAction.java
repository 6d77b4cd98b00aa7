// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class SettingsAction extends javax.swing.AbstractAction {
    @Override public void actionPerformed(java.awt.event.ActionEvent e) {}
    public SettingsAction() {
    }
    public SettingsAction(Object p0, Object p1) {
    }
}
