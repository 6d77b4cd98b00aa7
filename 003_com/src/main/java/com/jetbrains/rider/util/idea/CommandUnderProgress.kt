package com.jetbrains.rider.util.idea

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Sends [command] to the backend under a progress titled [title] and returns its answer; a failure
 * is rethrown when [throwFault], else logged and answered with null. When not [isModal] the command
 * runs in a background task: null is returned at once, and the task reports the failure when it comes.
 */
fun <TReq, TRes> RdCall<TReq, TRes>.runCommandUnderProgress(command: TReq, project: Project, title: String,
                                                            isModal: Boolean = true, throwFault: Boolean = true): TRes? {
  var result: TRes? = null
  var failure: Throwable? = null
  val call = this
  fun report(fault: Throwable) {
    if (throwFault) throw fault
    com.intellij.openapi.diagnostic.Logger.getInstance("com.jetbrains.rider.util.idea").warn("$title failed", fault)
  }
  val task = object : Task.Backgroundable(project, title, true) {
    override fun run(indicator: ProgressIndicator) {
      try {
        result = call.start(Lifetime.Eternal, command).future.get()
      }
      catch (e: Throwable) {
        if (isModal) failure = e else report(e)
      }
    }
  }
  if (isModal) ProgressManager.getInstance().runProcessWithProgressSynchronously({ task.run(ProgressManager.getInstance().progressIndicator ?: com.intellij.openapi.progress.EmptyProgressIndicator()) }, title, true, project)
  else ProgressManager.getInstance().run(task)
  failure?.let(::report)
  return result
}

/** Sends [command] under a progress titled [title] and waits for the answer; a failure is rethrown. */
fun <TReq, TRes> RdCall<TReq, TRes>.runUnderProgress(command: TReq, project: Project, title: String): TRes? =
  runCommandUnderProgress(command, project, title, isModal = true, throwFault = true)
