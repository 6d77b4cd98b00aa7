package com.intellij.ide.dialogs;

import com.intellij.ide.AppLifecycleListener;

/** Runs a task once the application has started. */
public class StartupListener implements AppLifecycleListener {
  private final Runnable task;

  public StartupListener(Runnable task) {
    this.task = task;
  }

  @Override
  public void appStarted() {
    task.run();
  }
}
