// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class CheckAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
    }
    public CheckAction() {
    }
    public CheckAction(Object p0, Object p1, Object p2) {
    }
}
