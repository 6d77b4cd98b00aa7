// Stand-in for the platform's starters of the application from the command line (registered as appStarter), and of a running one's command lines.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import com.intellij.openapi.extensions.ExtensionPointName

interface ApplicationStarter {
  fun isHeadless(): Boolean = false
  fun canProcessExternalCommandLine(): Boolean = false
  fun main(args: List<String>)
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult = CliResult(-1, "not supported")

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ApplicationStarter>("com.intellij.appStarter")
  }
}
