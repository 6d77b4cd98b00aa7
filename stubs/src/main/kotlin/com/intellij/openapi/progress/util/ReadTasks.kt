// Stand-in for the platform's cancellable background read tasks: run on a pooled thread, their continuation on the UI thread.
package com.intellij.openapi.progress.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CompletableFuture

abstract class ReadTask {
  /** What runs on the UI thread after the background part. */
  class Continuation @JvmOverloads constructor(val action: Runnable, val modalityState: ModalityState = ModalityState.defaultModalityState())

  /** The work, with read access; null for no continuation. */
  abstract fun performInReadAction(indicator: ProgressIndicator): Continuation?

  /** The background part: the read action (taken at once by this host). */
  open fun runBackgroundProcess(indicator: ProgressIndicator): Continuation? = performInReadAction(indicator)

  /** Called when a write action or the indicator cancelled the run. */
  abstract fun onCanceled(indicator: ProgressIndicator)
}

object ProgressIndicatorUtils {
  /** Runs [task] on a pooled thread under [indicator]; its continuation goes to the UI thread, or onCanceled when cancelled. */
  @JvmStatic fun scheduleWithWriteActionPriority(indicator: ProgressIndicator, task: ReadTask): CompletableFuture<*> =
    CompletableFuture.runAsync {
      if (indicator.isCanceled) { task.onCanceled(indicator); return@runAsync }
      val continuation = try { task.runBackgroundProcess(indicator) } catch (e: ProcessCanceledException) { task.onCanceled(indicator); return@runAsync }
      if (indicator.isCanceled) { task.onCanceled(indicator); return@runAsync }
      if (continuation != null) ApplicationManager.getApplication().invokeLater(continuation.action, continuation.modalityState)
    }
}
