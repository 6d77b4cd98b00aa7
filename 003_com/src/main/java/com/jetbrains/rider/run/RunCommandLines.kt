package com.jetbrains.rider.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.rider.run.environment.ExecutableType
import kotlinx.coroutines.CoroutineScope

/**
 * An empty command line for a process of a console: a pseudo-terminal one when [usePty] (and the
 * process is not given a console window of its own), else a plain one.
 */
fun createEmptyConsoleCommandLine(useExternalConsole: Boolean, executableType: ExecutableType = ExecutableType.Console, usePty: Boolean = false): GeneralCommandLine =
  if (usePty && !useExternalConsole && executableType == ExecutableType.Console) PtyCommandLine() else GeneralCommandLine()

/** The project's coroutine scope for run work, in the call form some callers use. */
fun Project.getScope(): CoroutineScope = scope
