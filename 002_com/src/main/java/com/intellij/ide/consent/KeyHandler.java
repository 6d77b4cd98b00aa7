// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class KeyHandler implements java.awt.event.KeyListener {
  public void keyTyped(java.awt.event.KeyEvent e) {
  }
  public void keyPressed(java.awt.event.KeyEvent e) {
  }
  public void keyReleased(java.awt.event.KeyEvent e) {
  }
  public KeyHandler() {
  }
  public KeyHandler(Object p0, Object p1) {
  }
}
