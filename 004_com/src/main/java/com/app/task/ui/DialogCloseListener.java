// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class DialogCloseListener implements java.awt.event.WindowListener {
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
  public DialogCloseListener() {
  }
  public DialogCloseListener(Object p0) {
  }
}
