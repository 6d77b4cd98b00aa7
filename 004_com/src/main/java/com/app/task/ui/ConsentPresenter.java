// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class ConsentPresenter implements com.app.task.ui.FeedbackPresenter {
  public ConsentPresenter() {
  }
  public ConsentPresenter(Object p0, Object p1) {
  }
}
