// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ConsentStore {
  public ConsentStore() {
  }
  public static <T> T find(char p0, short p1, int p2) {
    return null;
  }
}
