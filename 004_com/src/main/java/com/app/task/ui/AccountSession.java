// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class AccountSession implements com.app.task.ui.Session {
  public AccountSession() {
  }
  public void abort(long p0) {
  }
}
