// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class ListMouseMotionHandler implements java.awt.event.MouseMotionListener {
    public void mouseDragged(java.awt.event.MouseEvent e) {
    }
    public void mouseMoved(java.awt.event.MouseEvent e) {
    }
    public ListMouseMotionHandler() {
    }
    public ListMouseMotionHandler(Object p0, Object p1, Object p2) {
    }
}
