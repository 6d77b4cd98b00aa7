// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public interface TaskListener {
  default void onResult(Object response, long key) {}
  default void onFinished(long key, boolean stopped) {}
  default void onUpdate(char high, short mid, Object task, int low) {}
}
