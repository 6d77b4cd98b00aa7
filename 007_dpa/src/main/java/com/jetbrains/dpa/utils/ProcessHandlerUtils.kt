package com.jetbrains.dpa.utils

import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.execution.process.ProcessHandler

val ProcessHandler.processId: Int?
    get() = (this as? BaseOSProcessHandler)?.process?.pid()?.toInt()
