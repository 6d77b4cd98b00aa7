// Stand-in for the platform's modal progress: the work runs with its title printed (this host shows no dialog).
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class ModalTaskOwner private constructor(val project: Project?) {
  companion object {
    @JvmStatic fun guess(): ModalTaskOwner = ModalTaskOwner(null)
    @JvmStatic fun project(project: Project): ModalTaskOwner = ModalTaskOwner(project)
  }
}

class TaskCancellation private constructor(val isCancellable: Boolean) {
  companion object {
    @JvmStatic fun nonCancellable(): TaskCancellation = TaskCancellation(false)
    @JvmStatic fun cancellable(): TaskCancellation = TaskCancellation(true)
  }
}

suspend fun <T> withModalProgress(owner: ModalTaskOwner, title: String, cancellation: TaskCancellation, action: suspend CoroutineScope.() -> T): T {
  println("[progress] $title")
  return coroutineScope(action)
}

/** Runs the work to its end while the caller waits, its title printed. */
fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
  println("[progress] $title")
  return kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.Default) { action() }
}
