// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class CharDecoder implements java.awt.event.KeyListener {
    public void keyTyped(java.awt.event.KeyEvent e) {
    }
    public void keyPressed(java.awt.event.KeyEvent e) {
    }
    public void keyReleased(java.awt.event.KeyEvent e) {
    }
    public CharDecoder() {
    }
    public CharDecoder(Object p0, Object p1) {
    }
}
