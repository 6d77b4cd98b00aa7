// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public enum LoginState {
  LOGGED_OUT, LOGGED_IN;
}
