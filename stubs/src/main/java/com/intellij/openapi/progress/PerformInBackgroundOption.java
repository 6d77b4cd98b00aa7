// Stand-in for the platform's choice whether a task's progress starts in the background.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption DEAF = () -> true;

  boolean shouldStartInBackground();
}
