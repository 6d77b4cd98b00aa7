// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class FutureCallback {
  public FutureCallback() {
  }
  public FutureCallback(Object p0) {
  }
}
