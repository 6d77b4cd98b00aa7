// Stand-in for the platform's builder of text consoles for run and debug tabs.
package com.intellij.execution.filters

import com.intellij.openapi.project.Project

open class TextConsoleBuilder(val project: Project?) {
  var isViewer: Boolean = false
  /** A new console for the run. */
  open val console: com.intellij.execution.ui.ConsoleView get() = com.intellij.execution.impl.ConsoleViewImpl(project, isViewer)
}

object TextConsoleBuilderFactory {
  @JvmStatic fun getInstance(): TextConsoleBuilderFactory = this
  fun createBuilder(project: Project): TextConsoleBuilder = TextConsoleBuilder(project)
}
