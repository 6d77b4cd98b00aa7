// Stand-in for the native debugger platform's console command executor: runs a typed debugger command when the target allows it.
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ExecutionException
import com.intellij.openapi.Disposable
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import java.util.concurrent.CompletableFuture

open class CidrDebuggerCommandExecutor(val process: CidrDebugProcess, val driver: DebuggerDriver, val parentDisposable: Disposable) {
  protected open fun isTargetProcessRunning(driver: DebuggerDriver): Boolean = driver.state == DebuggerDriver.TargetState.RUNNING

  /** Runs [command] in the debugger console; a running target refuses it. */
  fun execute(command: String): CompletableFuture<String> = process.postCommand { d ->
    process.beforeBackendConsoleCommandExecuting(d)
    try {
      if (isTargetProcessRunning(d)) throw ExecutionException("The process is running; pause it to run '$command'")
      d.executeInterpreterCommand(command)
    }
    finally {
      process.afterBackendConsoleCommandExecuting(d)
    }
  }
}
