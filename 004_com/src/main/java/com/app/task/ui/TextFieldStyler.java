// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class TextFieldStyler {
  public TextFieldStyler() {
  }
  public static void apply(Object p0) {
  }
}
