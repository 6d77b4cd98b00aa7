// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public interface FeedbackPresenter {
  default void addListener(long p0, Object p1) {
  }
  default <T> T addStateListener(char p0, short p1, int p2, java.util.function.Consumer p3) {
    return null;
  }
  default void cancel(boolean p0, long p1, Object p2) {
  }
  default com.auth.session.DelayedResult fetchAccounts() {
    return null;
  }
  default <T> T getAuthState() {
    return null;
  }
  default com.g.B.B.plugin.ui.UserInfo getUserInfo() {
    return null;
  }
  default void selectAccount(long p0, Object p1) {
  }
  default void setCallback(long p0, Object p1) {
  }
  default void updateState(boolean p0, long p1, Object p2) {
  }
}
