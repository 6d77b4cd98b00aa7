// Stand-in for the platform's plain progress indicator: keeps its text, fraction and state.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import java.util.ArrayDeque;
import java.util.Deque;

public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean running;
  private volatile boolean canceled;
  private volatile String text = "";
  private volatile String text2 = "";
  private volatile double fraction;
  private volatile boolean indeterminate = true;
  private final Deque<Object[]> states = new ArrayDeque<>();

  @Override public void start() { running = true; canceled = false; }
  @Override public void stop() { running = false; }
  @Override public boolean isRunning() { return running; }
  @Override public void cancel() { canceled = true; }
  @Override public boolean isCanceled() { return canceled; }
  @Override public void setText(String text) { this.text = text; }
  @Override public String getText() { return text; }
  @Override public void setText2(String text) { this.text2 = text; }
  @Override public String getText2() { return text2; }
  @Override public double getFraction() { return fraction; }
  @Override public void setFraction(double fraction) { this.fraction = fraction; }
  @Override public synchronized void pushState() { states.push(new Object[]{text, text2, fraction}); }
  @Override public synchronized void popState() {
    Object[] s = states.poll();
    if (s == null) return;
    text = (String)s[0]; text2 = (String)s[1]; fraction = (Double)s[2];
  }
  @Override public boolean isModal() { return false; }
  @Override public ModalityState getModalityState() { return ModalityState.nonModal(); }
  @Override public void setModalityProgress(ProgressIndicator modalityProgress) {}
  @Override public boolean isIndeterminate() { return indeterminate; }
  @Override public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; }
  @Override public void checkCanceled() { if (canceled) throw new ProcessCanceledException(null); }
  @Override public boolean isPopupWasShown() { return false; }
  @Override public boolean isShowing() { return false; }
}
