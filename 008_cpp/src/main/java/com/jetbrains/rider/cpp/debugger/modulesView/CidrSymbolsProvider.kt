/*
 * Finds debug symbol files for the debugger's loaded modules and passes the updated modules to a
 * UI callback. Each call to requestSymbolForModule emits a module into a shared flow. A collector
 * started at construction groups these into timed batches. Each batch becomes one quoted debugger
 * command, run through the process's command queue. The output lines are matched to the batch by
 * position, and each "FILE:" path found is attached to its module. Work stops at several checks
 * once the nested session lifetime has ended.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

import com.intellij.execution.ExecutionFinishedException
import com.intellij.util.io.await
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.lldb.DebuggerCommandContext
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.cpp.debugger.CppDebugSessionData
import com.jetbrains.rider.cpp.debugger.DebuggerScriptsHelper
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * This class uses a flow to asynchronously load symbol information for modules using batching mechanism
 * to minimize the number of debugger requests by collecting multiple module requests and processing them together
 */
class CidrSymbolsProvider(
  private val process: CidrDebugProcess,
  private val updateModulesInUI: (List<CidrDebuggerModule>) -> Unit) {
  /**
   * With no replay and no extra buffer, emit suspends until the collector in processFlow takes the
   * value, and values emitted while nothing is subscribed are dropped.
   */
  private val myFlow = MutableSharedFlow<DebuggerModuleData>(
    replay = 0,
    extraBufferCapacity = 0
  )

  /**
   * Nested under the session lifetime, so it ends no later than the session; every liveness check
   * in this class reads it.
   */
  private val myLifetime: LifetimeDefinition = CppDebugSessionData.getSessionLifetime(process).createNested()

  init {
    myLifetime.launch {
      processFlow()
    }
  }

  private suspend fun processFlow() {
    // Groups emitted modules into lists using a 50 ms timeout, so one debugger command serves
    // several modules.
    myFlow
      .chunkedByTimeout(50.toDuration(DurationUnit.MILLISECONDS))
      .collect { batch ->
        if (myLifetime.isNotAlive) {
          return@collect
        }
        handleBatch(batch)
      }
  }

  private suspend fun handleBatch(batch: List<DebuggerModuleData>) {
    if (modulesViewLogger.isEnabled(LogLevel.Trace))
      modulesViewLogger.log(LogLevel.Trace, "Processing batch of ${batch.size} modules", null)

    // If the symbol script flag is absent, the batch is dropped and its modules are not passed to
    // the UI.
    if (process.getUserData(DebuggerScriptsHelper.SYMBOL_INFO_EXIST_KEY) == null) {
      if (modulesViewLogger.isEnabled(LogLevel.Trace))
        modulesViewLogger.log(LogLevel.Trace, "No symbols info script found", null)
      return
    }

    val symbols = batch.map { it.moduleName }
    // The result is read by index, so line i must belong to batch[i].
    val result = getSymbolsFilesAction(symbols)

    if (myLifetime.isNotAlive) {
      if (modulesViewLogger.isEnabled(LogLevel.Trace))
        modulesViewLogger.log(LogLevel.Trace, "handleBatch: debug session is not alive", null)
      return
    }

    if (modulesViewLogger.isEnabled(LogLevel.Trace))
      modulesViewLogger.log(LogLevel.Trace, "Result size: ${result.size}, expected size: ${batch.size}, result: $result", null)

    batch.forEachIndexed { index, data ->
      val symbolFileWithPrefix = result[index]
      // A line such as "libfoo.so=FILE:/x/libfoo.debug" yields "/x/libfoo.debug"; lines like
      // "libfoo.so=ERROR: ..." match no prefix and are skipped.
      if (symbolFileWithPrefix.startsWith("${data.moduleName}=FILE:", ignoreCase = true)) {
        val symbolFile = symbolFileWithPrefix.substringAfter("FILE:")
        data.cidrDebuggerModule.addSymbolFile(symbolFile)
      }
    }

    // Every module in the batch goes to the UI, whether or not a symbol file was found.
    val modules = batch.map { it.cidrDebuggerModule }
    updateModulesInUI(modules)
  }

  private suspend fun getSymbolsFilesAction(modules: List<String>): List<String> {
    if (modules.isEmpty()) {
      return emptyList()
    }

    // ["a", "b"] becomes "a" "b", with each name wrapped in quotes and separated by a space.
    val modulesAsString = modules.joinToString("\" \"", "\"", "\"")
    // Written inside the posted command and read only after the future is awaited.
    var commandResult: String? = null

    if (modulesViewLogger.isEnabled(LogLevel.Trace))
      modulesViewLogger.log(LogLevel.Trace, "Requesting symbols files: $modulesAsString", null)

    if (myLifetime.isNotAlive) {
      if (modulesViewLogger.isEnabled(LogLevel.Trace))
        modulesViewLogger.log(LogLevel.Trace, "getSymbolsFilesAction: debug session is not alive", null)
      return emptyList()
    }

    val future = process.postCommand { driver ->
      if (myLifetime.isNotAlive) {
        if (modulesViewLogger.isEnabled(LogLevel.Trace))
          modulesViewLogger.log(LogLevel.Trace, "process.postCommand: debug session is not alive", null)
      }
      else {
        try {
          val command = "jb_get_module_symbols_files " + modulesAsString

          // Only LLDB drivers run the command; with any other driver the result stays null.
          if (driver is LLDBDriver) {
            commandResult = driver.executeDebuggerCommand(
              DebuggerCommandContext.Builder()
                .withoutExecutionContext()
                .build(),
              command)
          }
        }
        catch (ef: ExecutionFinishedException) {
          if (modulesViewLogger.isEnabled(LogLevel.Warn))
            modulesViewLogger.log(LogLevel.Warn, "ExecutionFinishedException: $ef", null)
        }
        catch (e: Exception) {
          if (modulesViewLogger.isEnabled(LogLevel.Error))
            modulesViewLogger.log(LogLevel.Error, "Exception: $e", null)
        }
      }
    }
    future.await()

    // A null or empty response yields one ERROR line per module, so the batch still gets one entry
    // per module and none match "FILE:".
    return if (commandResult.isNullOrEmpty()) {
      if (modulesViewLogger.isEnabled(LogLevel.Trace))
        modulesViewLogger.log(LogLevel.Trace, "No symbols received", null)
      modules.map { "$it=ERROR: Empty response" }
    }
    else {
      if (modulesViewLogger.isEnabled(LogLevel.Trace))
        modulesViewLogger.log(LogLevel.Trace, "Symbols received: $commandResult", null)
      (commandResult as String).trim().split("\n")
    }
  }

  fun requestSymbolForModule(module: CidrDebuggerModule) {
      // Launches on the session lifetime and returns at once, while the emit may suspend until the
      // collector is ready.
      CppDebugSessionData.getSessionLifetime(process).launch(Dispatchers.Default) {
        if (modulesViewLogger.isEnabled(LogLevel.Trace))
          modulesViewLogger.log(LogLevel.Trace, "Requesting symbols for module ${module.name}", null)
        myFlow.emit(DebuggerModuleData(module.name, module))
      }
  }
}
