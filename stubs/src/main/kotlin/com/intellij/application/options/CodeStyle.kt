// Stand-in for the platform's access to code style settings: a project's own, else the defaults.
package com.intellij.application.options

import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsManager

object CodeStyle {
  private val defaults = CodeStyleSettings()

  @JvmStatic fun getSettings(project: Project): CodeStyleSettings = CodeStyleSettingsManager.getInstance(project).currentSettings
  @JvmStatic fun getDefaultSettings(): CodeStyleSettings = defaults
}
