package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.ExecutionException
import java.util.concurrent.ExecutionException as FutureExecutionException

object RiderCppDebugProcessStarter {
  fun startProcess(process: RiderCppDebugProcess) {
    // Imported before the target loads, so the symbol requests of its first modules find the script.
    DebuggerScriptsHelper.symbolsInfoScriptPath?.let { script ->
      process.postCommand { driver ->
        driver.executeInterpreterCommand("command script import \"$script\"")
        process.putUserData(DebuggerScriptsHelper.SYMBOL_INFO_EXIST_KEY, script)
      }
    }
    try {
      process.start().get()
    }
    catch (e: FutureExecutionException) {
      val cause = e.cause
      throw cause as? ExecutionException ?: ExecutionException(cause?.message ?: e.message, cause)
    }
  }
}
