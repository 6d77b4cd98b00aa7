package com.jetbrains.rider.debugger.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * A progress indicator for blocking work done inside a coroutine: it reads as cancelled (and
 * checkCanceled throws) once the coroutine's job is cancelled, or when cancelled itself.
 */
fun CoroutineContext.toProgressIndicator(): ProgressIndicatorBase {
    val job = this[Job]
    return object : ProgressIndicatorBase() {
        override fun isCanceled(): Boolean = super.isCanceled() || job?.isCancelled == true
        override fun checkCanceled() {
            if (isCanceled) throw ProcessCanceledException()
        }
    }
}
