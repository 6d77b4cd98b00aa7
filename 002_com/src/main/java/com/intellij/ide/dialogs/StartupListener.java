package com.intellij.ide.dialogs;

import com.intellij.ide.AppLifecycleListener;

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
