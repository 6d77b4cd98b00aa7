// Stand-in for the platform's tasks with progress: a title, cancellation, and the work run with an indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    this.myProject = project;
    this.myTitle = title;
    this.canBeCancelled = canBeCancelled;
  }

  public final Project getProject() { return myProject; }
  public final String getTitle() { return myTitle; }
  public final boolean isCancellable() { return canBeCancelled; }

  public abstract void run(ProgressIndicator indicator);
  public void onSuccess() {}
  public void onCancel() {}
  public void onThrowable(Throwable error) {}
  public void onFinished() {}

  public void queue() { ProgressManager.getInstance().run(this); }

  public abstract static class Backgroundable extends Task implements PerformInBackgroundOption {
    private final PerformInBackgroundOption option;

    public Backgroundable(Project project, String title) { this(project, title, true, null); }
    public Backgroundable(Project project, String title, boolean canBeCancelled) { this(project, title, canBeCancelled, null); }
    public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption option) {
      super(project, title, canBeCancelled);
      this.option = option;
    }

    @Override public boolean shouldStartInBackground() { return option == null || option.shouldStartInBackground(); }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }
  }
}
