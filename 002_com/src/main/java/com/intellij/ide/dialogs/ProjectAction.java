package com.intellij.ide.dialogs;

import com.intellij.openapi.application.Application;

/**
 * An action run on the application; an action that keeps state may reset it.
 */
@FunctionalInterface
public interface ProjectAction {

  void perform(Application app);

  default void reset(long tag) {
  }
}
