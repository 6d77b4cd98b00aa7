// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class ProxyAction extends javax.swing.AbstractAction {
    @Override public void actionPerformed(java.awt.event.ActionEvent e) {}
    public ProxyAction() {
    }
    public ProxyAction(Object p0, Object p1) {
    }
}
