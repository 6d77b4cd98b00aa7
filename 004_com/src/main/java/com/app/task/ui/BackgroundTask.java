// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class BackgroundTask implements com.app.task.ui.Session {
  public java.util.List<com.app.task.ui.TaskListener> listeners;
  public com.app.task.ui.TaskState state;
  public java.util.List<com.app.task.ui.TaskStateListener> stateListeners;
  public BackgroundTask() {
  }
  public BackgroundTask(Object p0) {
  }
  public <T> T schedule(char p0, short p1, int p2, Object p3) {
    return null;
  }
  public void submit(Object p0, Object p1, Object p2, Object p3) {
  }
  protected void execute(com.auth.session.FeedbackResponse<com.g.B.B.plugin.ui.UserInfo> feedbackResponse) {
  }
  public boolean isFinished(char c, short s, int i) {
    return false;
  }
  public void stop(long key) {
  }
  void notifyListeners(long key) {
  }
}
