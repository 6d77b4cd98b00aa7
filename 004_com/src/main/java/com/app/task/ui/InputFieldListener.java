// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class InputFieldListener {
  public InputFieldListener() {
  }
  public InputFieldListener(Object p0, Object p1) {
  }
}
