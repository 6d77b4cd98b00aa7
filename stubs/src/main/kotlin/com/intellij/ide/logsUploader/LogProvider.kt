// Stand-in for the platform's log-upload provider: a plug-in names further log files to collect.
package com.intellij.ide.logsUploader

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.nio.file.Path

interface LogProvider {
  class LogsEntry(val entryName: String, val files: List<Path>) {
    override fun toString(): String = "$entryName: $files"
  }

  fun getAdditionalLogFiles(project: Project?): List<LogsEntry>

  companion object {
    @JvmField val EP: ExtensionPointName<LogProvider> = ExtensionPointName("com.intellij.logProvider")
  }
}
