// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class HoverListener implements java.awt.event.MouseMotionListener {
    public void mouseDragged(java.awt.event.MouseEvent e) {
    }
    public void mouseMoved(java.awt.event.MouseEvent e) {
    }
    public HoverListener() {
    }
    public HoverListener(Object p0, Object p1, Object p2) {
    }
}
