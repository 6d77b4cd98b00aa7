package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.codeInsight.actions.AbstractLayoutCodeProcessor
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.runAndLogException
import java.time.Duration
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.time.withTimeout

/**
 * This one-minute bound applies only to waiting for the finish runnable, after the synchronous run
 * has already returned.
 */
private val asyncCleanupTimeout = Duration.ofMinutes(1)

private val logger: Logger = Logger.getInstance("com.jetbrains.rider.actions.impl.cleanup")

// Runs the processor created by the factory and waits for its synchronous part to complete,
// then waits (with a timeout) until the processor calls the finish runnable.
suspend fun runCodeLayoutProcessor(factory: (finish: Runnable) -> AbstractLayoutCodeProcessor) {
    coroutineScope {
        val synchronousFinish = CompletableDeferred<Unit>()

        // async: starts the coroutine immediately; it completes once the finish runnable is called.
        val asynchronousFinish = async {
            suspendCancellableCoroutine<Unit> { continuation ->
                val action = runCatching {
                    // The finish runnable resumes this continuation, so the processor must call it
                    // at most once; a second resume throws IllegalStateException.
                    val processor = factory(Runnable { continuation.resume(Unit) })

                    logger.info("Executing cleanup for $processor.")

                    WriteIntentReadAction.run(Runnable { processor.run() })

                    logger.info("$processor has finished the synchronous cleanup action.")
                }

                // Completes after processor.run() returns, with any exception from the factory or
                // the run, so the await below rethrows it and cancels the still-suspended async
                // coroutine.
                synchronousFinish.completeWith(action)
            }
        }

        // Note, no timeout for synchronous action
        logger.info("Waiting for synchronous cleanup.")
        synchronousFinish.await()
        logger.info("Waiting for asynchronous cleanup with timeout of $asyncCleanupTimeout.")
        // Only this wait is bounded; a processor that never calls finish is abandoned after the
        // timeout.
        logger.runAndLogException {
            withTimeout(asyncCleanupTimeout) { asynchronousFinish.await() }
        }
    }
}
