// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class CardSwitcher {
  public CardSwitcher() {
  }
  public CardSwitcher(Object p0, Object p1, Object p2) {
  }
}
