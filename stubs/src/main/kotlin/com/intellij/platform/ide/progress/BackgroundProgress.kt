// Stand-in for the platform's background progress: runs the block, telling its title to the log.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("progress: $title")
  return coroutineScope { action() }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  withBackgroundProgress(project, title, true, action)
