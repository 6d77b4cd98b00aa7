// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class DialogWindowListener implements java.awt.event.WindowListener {
    public void windowOpened(java.awt.event.WindowEvent e) {
    }
    public void windowClosing(java.awt.event.WindowEvent e) {
    }
    public void windowClosed(java.awt.event.WindowEvent e) {
    }
    public void windowIconified(java.awt.event.WindowEvent e) {
    }
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }
    public void windowActivated(java.awt.event.WindowEvent e) {
    }
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }
    public DialogWindowListener() {
    }
    public DialogWindowListener(Object p0) {
    }
}
