// Stand-in for the platform's listener of process starts and ends.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import java.util.EventListener;

public interface ExecutionListener extends EventListener {
  default void processStarting(String executorId, ExecutionEnvironment env) {}
  default void processStarting(String executorId, ExecutionEnvironment env, ProcessHandler handler) {}
  default void processStarted(String executorId, ExecutionEnvironment env, ProcessHandler handler) {}
  default void processNotStarted(String executorId, ExecutionEnvironment env) {}
  default void processTerminated(String executorId, ExecutionEnvironment env, ProcessHandler handler, int exitCode) {}
}
