// Stand-in for the platform's IDE starter: the application starter that opens projects after the application is up.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

abstract class IdeStarter {
  open fun canProcessExternalCommandLine(): Boolean = false
  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult = CliResult(1, "not supported")
  open fun premain(args: List<String>) {}

  /** Publishes the frame and opens what the command line asks for. */
  open suspend fun start(args: List<String>) {
    val app = ApplicationManager.getApplication()
    val publisher = app.messageBus.syncPublisher(AppLifecycleListener.TOPIC)
    coroutineScope { openProjectIfNeeded(args, app, this, publisher) }
  }

  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {}
}
