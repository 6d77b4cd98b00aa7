package com.intellij.ide.dialogs;

import com.intellij.openapi.application.Application;

@FunctionalInterface
public interface ProjectAction {

  void perform(Application app);

  default void reset(long tag) {
  }
}
