// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public interface FeedbackContext {
  FeedbackContext EAPContext = null;
  FeedbackContext ManualLoginContext = null;
  FeedbackContext SimpleLoginContext = null;
  default <T> T cardName(long p0, Object p1) {
    return null;
  }
  default String title(Object p0, long p1) {
    return null;
  }
}
