// Stand-in for the platform's progress indicators: text, fraction and cancellation of a piece of work.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

public interface ProgressIndicator {
  /** Marks the start of work that a cancel does not interrupt (the caller checks afterwards). */
  default void startNonCancelableSection() {}
  default void finishNonCancelableSection() {}
  void start();
  void stop();
  boolean isRunning();
  void cancel();
  boolean isCanceled();
  void setText(String text);
  String getText();
  void setText2(String text);
  String getText2();
  double getFraction();
  void setFraction(double fraction);
  void pushState();
  void popState();
  boolean isModal();
  ModalityState getModalityState();
  void setModalityProgress(ProgressIndicator modalityProgress);
  boolean isIndeterminate();
  void setIndeterminate(boolean indeterminate);
  void checkCanceled();
  boolean isPopupWasShown();
  boolean isShowing();
}
