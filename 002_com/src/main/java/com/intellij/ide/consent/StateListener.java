// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class StateListener {
  public StateListener() {
  }
  public StateListener(Object p0) {
  }
}
