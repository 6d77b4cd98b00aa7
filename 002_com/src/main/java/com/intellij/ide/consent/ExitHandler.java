// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class ExitHandler {
  public ExitHandler() {
  }
  public ExitHandler(Object p0, Object p1) {
  }
}
