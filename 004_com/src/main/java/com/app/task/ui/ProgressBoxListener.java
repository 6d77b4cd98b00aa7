// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ProgressBoxListener {
  public ProgressBoxListener() {
  }
  public ProgressBoxListener(Object p0, Object p1) {
  }
}
