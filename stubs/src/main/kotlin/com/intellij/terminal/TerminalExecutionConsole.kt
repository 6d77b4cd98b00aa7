// Stand-in for the platform's terminal console of a process: a plain console of the given size, attached to the process.
package com.intellij.terminal

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project

open class TerminalExecutionConsole(project: Project, val columns: Int, val lines: Int, processHandler: ProcessHandler?) : ConsoleViewImpl(project, true) {
  init {
    processHandler?.let { attachToProcess(it) }
  }
}
