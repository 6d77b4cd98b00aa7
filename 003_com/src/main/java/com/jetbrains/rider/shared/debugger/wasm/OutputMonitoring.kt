package com.jetbrains.rider.shared.debugger.wasm

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key

private val logger = Logger.getInstance("com.jetbrains.rider.shared.debugger.wasm.OutputMonitoring")

fun <T : ProcessHandler> T.withOutputMonitoring(name: String): T = apply {
  addProcessListener(object : ProcessListener {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      val text = event.text?.trimEnd() ?: return
      if (text.isNotEmpty()) logger.info("[$name] $text")
    }

    override fun processTerminated(event: ProcessEvent) {
      logger.info("[$name] exited with code ${event.exitCode}")
    }
  })
}
