// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class Guard {
  public Guard() {
  }
  public static String value() {
    return null;
  }
}
