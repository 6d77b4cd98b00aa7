// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public interface Session {
  default boolean isDone(char p0, short p1, int p2) {
    return false;
  }
}
