// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class LoginStyles {
  public static java.awt.Color HINT_COLOR;
  public LoginStyles() {
  }
  public static javax.swing.JButton createButton(String p0, long p1, java.awt.event.ActionListener p2) {
    return null;
  }
}
