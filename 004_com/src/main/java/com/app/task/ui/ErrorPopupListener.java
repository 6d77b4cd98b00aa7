// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ErrorPopupListener {
  public ErrorPopupListener() {
  }
  public ErrorPopupListener(Object p0) {
  }
}
