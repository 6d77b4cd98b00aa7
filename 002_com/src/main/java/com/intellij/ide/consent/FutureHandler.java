// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class FutureHandler {
  public FutureHandler() {
  }
  public FutureHandler(Object p0, int p1, short p2, char p3) {
  }
}
