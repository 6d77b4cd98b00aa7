/*
 * Coordinates managed evaluation with the native low-level debugger in a mixed-mode session. A
 * two-permit semaphore is the shared state: beforeEvaluation drains both permits, afterEvaluation
 * returns one, and a native driver command that keeps the evaluation thread resumed waits for that
 * permit before restoring both. canRunManagedEvaluations refuses entry while an evaluation is in
 * flight or while the managed thread isn't stopped in a suspend. The expected order is
 * canRunManagedEvaluations, beforeEvaluation, then afterEvaluation, for one evaluation at a time.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.impl.mixedmode.lowLevelProcessOrThrow
import com.intellij.xdebugger.impl.mixedmode.mixedModeExecutionStack
import com.intellij.xdebugger.impl.mixedmode.mixedModeExecutionStackOrThrow
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedModeLLDBDriverCommand
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.suspendedWithAdditionalResumedThreads
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.dotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.getMonoMixedModeExtension
import com.jetbrains.rider.debugger.mixed.mode.DebuggerEvaluationDecorator
import com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtension
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

private val LOG = Logger.getInstance(MixedModeMonoManagedEvaluatorExtension::class.java)

/**
 * ATTENTION!!!
 * The implementation relies on a fact that only one evaluation might be running at moment.
 */
class MixedModeMonoManagedEvaluatorExtension : DebuggerEvaluationDecorator {
    // The permit count encodes the phase. Two means idle and zero means an evaluation is running.
    // One means the managed side has finished but the native waiter hasn't consumed that permit
    // yet.
    private val evaluationSemaphore = Semaphore(2)

    private fun noActiveEvaluation() = evaluationSemaphore.availablePermits() == 2

    // Returns (true, null) when evaluation may proceed, or false with a localized reason;
    // non-mixed sessions are always allowed.
    override suspend fun canRunManagedEvaluations(session: XDebugSession, frame: DotNetStackFrame): Pair<Boolean, String?> {
        if (!session.isMixedMode) return true to null

        val stack = session.mixedModeExecutionStack
            ?: return false to RiderDebuggerBundle.message("rider.debugger.mixed.mode.evaluation.not.needed.any.anymore")

        if (!noActiveEvaluation())
            return false to RiderDebuggerBundle.message("rider.debugger.mixed.mode.simultaneous.evaluations.not.supported")

        // The stop check runs in the execution stack's own coroutine scope and is awaited before
        // the answer is returned.
        val stopped = stack.coroutineScope.async {
            stack.isCurrentManagedThreadStoppedInSuspend()
        }.await()

        return if (stopped) true to null else false to RiderDebuggerBundle.message(
            "rider.debugger.mixed.mode.managed.evaluation.impossible.thread.in.native.code"
        )
    }

    override fun beforeEvaluation(frame: DotNetStackFrame) {
        if (!frame.session.isMixedMode) return

        runEvaluationCoroutine(frame)
    }

    override fun afterEvaluation(session: XDebugSession) {
        if (!session.isMixedMode) return

        // The single permit released here is what the native polling loop waits for, so
        // noActiveEvaluation stays false until that loop restores both permits.
        assert (!noActiveEvaluation())
        LOG.info("Managed debugger has finished the evaluation")

        evaluationSemaphore.release()
    }

    private fun runEvaluationCoroutine(frame: DotNetStackFrame) {
        // Both permits are taken on the caller's thread before the coroutine launches, so a second
        // canRunManagedEvaluations call is rejected immediately.
        assert(noActiveEvaluation())
        // drain semaphore
        evaluationSemaphore.acquire(2)

        val stack = frame.session.mixedModeExecutionStackOrThrow
        val coroutineScope = stack.coroutineScope

        coroutineScope.launch {
            val dotnetDebugProcess = frame.session.dotnetDebugProcessOrThrow
            // If the session resumes mid-evaluation, the extension's pending operations are
            // cancelled; the listener is removed in the finally block below.
            val resumeWhileEvaluationListener = object : XDebugSessionListener {
                override fun beforeSessionResume() {
                    coroutineScope.launch {
                        dotnetDebugProcess.getMonoMixedModeExtension().cancelAllOperations()
                    }
                }
            }
            frame.session.addSessionListener(resumeWhileEvaluationListener)

            val ctx = coroutineContext
            // Keep the process suspended but additionally resume the native thread running the managed evaluation
            (frame.session.lowLevelProcessOrThrow as MixedModeMonoNativeDebugProcess)
                .postMixedModeCommand(MonoMixedModeLLDBDriverCommand {
                    it.suspendedWithAdditionalResumedThreads(listOf(frame.stack.nativeThreadId)) {
                        LOG.info("Evaluation thread was resumed. The managed evaluation can run")
                        try {
                            // Polls every 100 ms for the permit released by afterEvaluation; once
                            // it is acquired the count is zero again.
                            while (!evaluationSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                                LOG.info("Evaluation is still running")
                                // While the launching coroutine's context stays active, the loop
                                // keeps waiting with no upper bound.
                                if (ctx.isActive) {
                                    continue
                                }
                                // At this point the whole process is being resumed.
                                // We need to cancel pending operations
                                LOG.info("The process is going to resume")

                                // withTimeout bounds cancellation at 10 seconds and otherwise
                                // throws out of runBlocking.
                                runBlocking {
                                    withTimeout(10.seconds) {
                                        val extension: DotnetMonoMixedModeExtension = dotnetDebugProcess.getMonoMixedModeExtension()
                                        extension.cancelAllOperations()
                                    }
                                }

                                // After cancelling, afterEvaluation gets 5 seconds to release its
                                // permit; if it doesn't, the exception propagates, but the finally
                                // block still runs.
                                if (!evaluationSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                                    throw IllegalStateException("Evaluation was not finished in 5 seconds")
                                } else {
                                    break
                                }
                            }

                            assert(evaluationSemaphore.availablePermits() == 0)
                        } finally {
                            // Releasing two after consuming the single permit returns the count
                            // from zero to two, which is the idle state checked by
                            // noActiveEvaluation.
                            evaluationSemaphore.release(2)
                            frame.session.removeSessionListener(resumeWhileEvaluationListener)
                        }
                    }
                })
        }
    }
}
