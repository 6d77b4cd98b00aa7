// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class WindowCloser implements java.awt.event.WindowListener {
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
  public WindowCloser() {
  }
  public WindowCloser(Object p0) {
  }
}
