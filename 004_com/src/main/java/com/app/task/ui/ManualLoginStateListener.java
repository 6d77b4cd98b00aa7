// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ManualLoginStateListener {
  public ManualLoginStateListener() {
  }
  public ManualLoginStateListener(Object p0, Object p1, Object p2, Object p3) {
  }
}
