// Stand-in for the platform's console view.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);
  void attachToProcess(ProcessHandler processHandler);
  default void clear() {}
  default void scrollTo(int offset) {}
}
