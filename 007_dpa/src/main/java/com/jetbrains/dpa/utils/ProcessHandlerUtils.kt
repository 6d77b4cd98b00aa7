package com.jetbrains.dpa.utils

import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.execution.process.ProcessHandler

/**
 * The id of the OS process behind the handler; null for handlers that do not wrap one.
 */
val ProcessHandler.processId: Int?
  get() = (this as? BaseOSProcessHandler)?.process?.pid()?.toInt()
