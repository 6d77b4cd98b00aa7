package com.jetbrains.rider.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel

/**
 * The process handler a debug session shows for the debugger worker: it ends when the worker's
 * real process ends, and destroying it asks the worker to end the debugged process.
 */
open class DebuggerWorkerProcessHandler(
    workerModel: DebuggerWorkerModel,
    val debuggerWorkerRealHandler: ProcessHandler,
    val isAttached: Boolean,
    val commandLineString: String,
    lifetime: Lifetime,
) : DebuggerWorkerProcessHandlerBase(workerModel) {

    init {
        debuggerWorkerRealHandler.addProcessListener(object : ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
                if (!isProcessTerminated) notifyProcessTerminated(event.exitCode)
            }
        })
        lifetime.onTermination { if (!isProcessTerminated && !isProcessTerminating) destroyProcess() }
        workerModel.targetResumed.advise(lifetime) { pid -> putUserData(PID_KEY, pid.toInt()) }
    }

    override fun detachIsDefault(): Boolean = isAttached

    val targetResumed: com.jetbrains.rd.util.reactive.ISource<Long> = workerModel.targetResumed

    fun kill() {
        if (!debuggerWorkerRealHandler.isProcessTerminated) debuggerWorkerRealHandler.destroyProcess()
        if (!isProcessTerminated) notifyProcessTerminated(-1)
    }

    override fun getProcessInput(): java.io.OutputStream? = null

    companion object {
        @JvmField val PID_KEY: com.intellij.openapi.util.Key<Int> = com.intellij.openapi.util.Key.create("DebuggerWorkerProcessHandler.PID")

        fun start(workerCmd: GeneralCommandLine, workerModel: DebuggerWorkerModel, attached: Boolean, lifetime: Lifetime): DebuggerWorkerProcessHandler {
            val real = KillableProcessHandler(workerCmd)
            real.startNotify()
            return DebuggerWorkerProcessHandler(workerModel, real, attached, workerCmd.commandLineString, lifetime)
        }
    }
}

open class NotifiableDebuggerWorkerProcessHandler(workerModel: DebuggerWorkerModel, private val attached: Boolean = false)
    : DebuggerWorkerProcessHandlerBase(workerModel) {

    override fun detachIsDefault(): Boolean = attached

    override fun getProcessInput(): java.io.OutputStream? = null

    fun notifyProcessDestroyed(exitCode: Int) {
        targetIsAlive = false
        if (!isProcessTerminated) notifyProcessTerminated(exitCode)
    }
}
