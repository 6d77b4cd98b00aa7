/*
 * Wraps a .NET debug profile state and delegates every member to it. Only the worker-handler
 * execute paths add wiring between the debugger worker process and the unit-test session model.
 * Process output is stripped of ANSI escapes and fired on the model's stdout or stderr. On process
 * exit, null goes to both streams and then the terminated signal fires. The end of the session
 * lifetime, or the model's terminate signal, destroys the worker process.
 */
package com.jetbrains.rider.run.configurations.unitTesting

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.RdUnitTestDebuggerSessionBase
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.IDotNetDebugProfileState

class RiderUnitTestDebugPseudoState(private val originState: IDotNetDebugProfileState,
                                    val debuggerSessionModel: RdUnitTestDebuggerSessionBase,
                                    private val sessionLifetime: Lifetime) :
    IDotNetDebugProfileState by originState {

    /**
     * Both values are read once at construction instead of being delegated on each access.
     */
    override val consoleKind: ConsoleKind = originState.consoleKind

    override val attached: Boolean = originState.attached

    /**
     * This overload adds no wiring, so the session model gets no output or termination events
     * through it.
     */
    override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
        return originState.execute(executor, runner)
    }

    override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult? {
        workerProcessHandler.addProcessListener(object : ProcessAdapter() {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                (debuggerSessionModel as IRdDynamic).protocolOrThrow.scheduler.invokeOrQueue {
                    sessionLifetime.executeIfAlive {
                        // filtering escape sequences
                        decoder.escapeText(event.text, outputType) { text: String, _: Key<*> ->
                            when (outputType) {
                                ProcessOutputType.STDOUT -> debuggerSessionModel.stdout.fire(text)
                                ProcessOutputType.STDERR -> debuggerSessionModel.stderr.fire(text)
                            }
                        }
                    }
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                // The outer check avoids queueing after the session ends. The inner check covers a
                // lifetime that ends while the action waits in the queue.
                sessionLifetime.executeIfAlive {
                    (debuggerSessionModel as IRdDynamic).protocolOrThrow.scheduler.invokeOrQueue {
                        sessionLifetime.executeIfAlive {
                            // Null values are pushed on stdout and then stderr before terminated
                            // fires.
                            debuggerSessionModel.stdout.fire(null)
                            debuggerSessionModel.stderr.fire(null)
                            debuggerSessionModel.terminated.fire()
                        }
                    }
                }
            }
        })

        // Ending the session lifetime kills the worker process. So does the model's terminate
        // signal below, but only while the lifetime is alive.
        sessionLifetime.onTermination {
            workerProcessHandler.destroyProcess()
        }

        debuggerSessionModel.terminate.advise(sessionLifetime) {
            workerProcessHandler.destroyProcess()
        }

        // The origin state runs under the session lifetime, not a caller-supplied one.
        return originState.execute(executor, runner, workerProcessHandler, sessionLifetime)
    }

    override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler, lifetime: Lifetime): ExecutionResult? {
        // The given lifetime is ignored. Execution always uses sessionLifetime through the
        // three-argument overload.
        return execute(executor, runner, workerProcessHandler)
    }

    companion object {
        /**
         * A single decoder in the companion object is shared by every instance and by both output
         * streams.
         */
        private val decoder = AnsiEscapeDecoder()
    }
}
