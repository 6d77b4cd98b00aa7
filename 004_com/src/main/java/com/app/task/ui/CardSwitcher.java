// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class CardSwitcher implements java.util.function.Consumer {
  public void accept(Object t) {
  }
  public CardSwitcher() {
  }
  public CardSwitcher(Object p0, Object p1, Object p2) {
  }
}
