// Stand-in for the platform's shared indicator that is never canceled.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class DumbProgressIndicator extends ProgressIndicatorBase {
  public static final DumbProgressIndicator INSTANCE = new DumbProgressIndicator();
  @Override public void cancel() {}
}
