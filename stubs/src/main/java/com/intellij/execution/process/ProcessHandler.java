// Stand-in for the platform's process handler: start/stop state and the listeners told of output and exit.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private enum State { INITIAL, RUNNING, TERMINATING, TERMINATED }
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private volatile State state = State.INITIAL;
  private volatile boolean startNotified;
  private volatile Integer exitCode;
  private final CountDownLatch terminated = new CountDownLatch(1);

  protected abstract void destroyProcessImpl();
  protected abstract void detachProcessImpl();
  public abstract boolean detachIsDefault();
  public abstract OutputStream getProcessInput();

  public void startNotify() {
    if (startNotified) return;
    startNotified = true;
    if (state == State.INITIAL) state = State.RUNNING;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener l : listeners) l.startNotified(event);
  }

  public void destroyProcess() {
    if (!beginTermination(true)) return;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (!beginTermination(false)) return;
    detachProcessImpl();
  }

  private boolean beginTermination(boolean willBeDestroyed) {
    synchronized (this) {
      if (state == State.TERMINATING || state == State.TERMINATED) return false;
      state = State.TERMINATING;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener l : listeners) l.processWillTerminate(event, willBeDestroyed);
    return true;
  }

  protected void notifyProcessTerminated(int exitCode) { notifyTerminated(exitCode); }
  protected void notifyProcessDetached() { notifyTerminated(0); }

  /** A process that ends by itself while running is first announced as about to end, as a destroyed one is. */
  private void notifyTerminated(int code) {
    boolean ending;
    synchronized (this) {
      ending = state == State.RUNNING;
      if (ending) state = State.TERMINATING;
    }
    if (ending) {
      ProcessEvent event = new ProcessEvent(this);
      for (ProcessListener l : listeners) l.processWillTerminate(event, false);
    }
    synchronized (this) {
      if (state == State.TERMINATED) return;
      state = State.TERMINATED;
      exitCode = code;
    }
    ProcessEvent event = new ProcessEvent(this, code);
    for (ProcessListener l : listeners) l.processTerminated(event);
    terminated.countDown();
  }

  public void notifyTextAvailable(String text, Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener l : listeners) l.onTextAvailable(event, outputType);
  }

  public void addProcessListener(ProcessListener listener) { listeners.add(listener); }
  public void addProcessListener(ProcessListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  public boolean isStartNotified() { return startNotified; }
  public boolean isProcessTerminated() { return state == State.TERMINATED; }
  public boolean isProcessTerminating() { return state == State.TERMINATING; }
  public Integer getExitCode() { return exitCode; }

  public boolean waitFor() {
    try { terminated.await(); return true; } catch (InterruptedException e) { return false; }
  }
  public boolean waitFor(long timeoutMillis) {
    try { return terminated.await(timeoutMillis, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { return false; }
  }
}
