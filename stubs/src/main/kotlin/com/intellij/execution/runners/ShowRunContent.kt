// Stand-in for the platform's helper that makes the descriptor shown for a started process.
package com.intellij.execution.runners

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.RunContentDescriptor

fun showRunContent(executionResult: ExecutionResult?, environment: ExecutionEnvironment): RunContentDescriptor? {
  if (executionResult == null) return null
  val console = executionResult.executionConsole
  return RunContentDescriptor(console, executionResult.processHandler, console?.component, environment.runProfile.name)
}
