// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class ValidationCallback {
  public ValidationCallback() {
  }
  public ValidationCallback(Object p0, Object p1, Object p2, Object p3) {
  }
}
