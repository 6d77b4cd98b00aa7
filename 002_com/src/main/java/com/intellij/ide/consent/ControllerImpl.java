// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class ControllerImpl implements com.intellij.ide.consent.PresenterState {
  public ControllerImpl() {
  }
  public ControllerImpl(Object p0, Object p1) {
  }
}
