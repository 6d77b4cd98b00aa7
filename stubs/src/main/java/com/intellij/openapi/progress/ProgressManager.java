// Stand-in for the platform's progress manager: runs tasks with an indicator (on a thread of their own), keeping the indicator of the running thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import java.util.function.Supplier;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private final ThreadLocal<ProgressIndicator> current = new ThreadLocal<>();

  public static ProgressManager getInstance() { return INSTANCE; }

  private static final java.util.concurrent.atomic.AtomicInteger backgroundTasks = new java.util.concurrent.atomic.AtomicInteger();

  /** How many background tasks are running now. */
  public static int backgroundTasksRunning() { return backgroundTasks.get(); }

  public ProgressIndicator getProgressIndicator() { return current.get(); }

  public static void checkCanceled() {
    ProgressIndicator indicator = INSTANCE.current.get();
    if (indicator != null) indicator.checkCanceled();
  }

  /** Runs [process] with [indicator] as the thread's indicator. */
  public void runProcess(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator previous = current.get();
    current.set(indicator);
    try {
      if (indicator != null && !indicator.isRunning()) indicator.start();
      process.run();
    }
    finally {
      current.set(previous);
    }
  }

  public <T> T runProcess(com.intellij.openapi.util.Computable<T> process, ProgressIndicator indicator) {
    return runProcess((Supplier<T>) process::compute, indicator);
  }

  public <T> T runProcess(Supplier<T> process, ProgressIndicator indicator) {
    Object[] result = new Object[1];
    runProcess(() -> { result[0] = process.get(); }, indicator);
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** Runs the task: a modal one on this thread, a background one on a thread of its own. */
  public void run(Task task) {
    Runnable body = () -> {
      ProgressIndicator indicator = new ProgressIndicatorBase();
      try {
        runProcess(() -> task.run(indicator), indicator);
        if (indicator.isCanceled()) task.onCancel(); else task.onSuccess();
      }
      catch (ProcessCanceledException e) {
        task.onCancel();
      }
      catch (Throwable e) {
        task.onThrowable(e);
      }
      finally {
        task.onFinished();
      }
    };
    if (task instanceof Task.Backgroundable) {
      backgroundTasks.incrementAndGet();
      Thread thread = new Thread(() -> { try { body.run(); } finally { backgroundTasks.decrementAndGet(); } }, "Background task: " + task.getTitle());
      thread.setDaemon(true);
      thread.start();
    }
    else {
      body.run();
    }
  }

  /** Runs [process] here with an indicator; false when it was canceled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    try {
      runProcess(process, indicator);
      return !indicator.isCanceled();
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }
}
