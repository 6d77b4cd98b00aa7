// Stand-in for the platform's run tab manager: only its stopping-behaviour key is used.
package com.intellij.execution.ui;

import com.intellij.openapi.util.Key;

public final class RunContentManagerImpl {
  public static final Key<Boolean> ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY = Key.create("ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY");
  private RunContentManagerImpl() {}
}
