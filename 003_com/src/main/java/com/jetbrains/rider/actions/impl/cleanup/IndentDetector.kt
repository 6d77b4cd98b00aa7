package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.jetbrains.rider.settings.RiderPrefetchedIndentOptions

/** Makes the frontend formatter indent as the backend files being cleaned up do. */
object IndentDetector {
    fun updateCodeStyleForIndentOptions(project: Project, options: RiderPrefetchedIndentOptions) {
        val indent = options.all.values.firstOrNull() ?: return
        val settings = CodeStyleSettingsManager.getInstance(project).currentSettings.indentOptions
        settings.USE_TAB_CHARACTER = indent.useTabs
        settings.INDENT_SIZE = indent.indentSize
        settings.TAB_SIZE = indent.tabSize
    }
}
