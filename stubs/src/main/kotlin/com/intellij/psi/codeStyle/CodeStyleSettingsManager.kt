// Stand-in for the platform's code style settings of a project: the indent options the formatter uses.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project

class CommonCodeStyleSettings {
  class IndentOptions {
    @JvmField var USE_TAB_CHARACTER: Boolean = false
    @JvmField var INDENT_SIZE: Int = 4
    @JvmField var TAB_SIZE: Int = 4
  }
}

class CodeStyleSettings {
  val indentOptions = CommonCodeStyleSettings.IndentOptions()
  /** The line separator new text gets; null for the system's. */
  @JvmField var LINE_SEPARATOR: String? = null
  val lineSeparator: String get() = LINE_SEPARATOR ?: System.lineSeparator()
}

class CodeStyleSettingsManager private constructor() {
  val currentSettings = CodeStyleSettings()

  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<Project, CodeStyleSettingsManager>()
    @JvmStatic fun getInstance(project: Project): CodeStyleSettingsManager = managers.getOrPut(project) { CodeStyleSettingsManager() }
  }
}
