// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class InputKeyListener implements java.awt.event.KeyListener {
  public void keyTyped(java.awt.event.KeyEvent e) {
  }
  public void keyPressed(java.awt.event.KeyEvent e) {
  }
  public void keyReleased(java.awt.event.KeyEvent e) {
  }
  public InputKeyListener() {
  }
  public InputKeyListener(Object p0, Object p1) {
  }
}
