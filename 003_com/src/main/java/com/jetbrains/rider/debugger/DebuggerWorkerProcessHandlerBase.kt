/*
 * Bridges an IntelliJ process handler to a debugger worker through its rd model. On construction
 * it subscribes to the model's error and target-exit signals and registers a suspend handler that
 * writes thread dumps on the IO dispatcher. Destroy and detach fire the matching model signals
 * before notifying the platform. The exit signal clears the liveness flag that
 * targetProcessIsAlive reads.
 */
package com.jetbrains.rider.debugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.text.nullize
import com.jetbrains.rd.framework.util.setSuspend
import com.jetbrains.rd.util.reactive.adviseEternal
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.threading.getAsRdScheduler
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.clrmd.requestThreadDumpForClrProcesses
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.TargetExitedArgs
import kotlinx.coroutines.Dispatchers
import java.io.File

abstract class DebuggerWorkerProcessHandlerBase(val workerModel: DebuggerWorkerModel) : ProcessHandler() {
    companion object {
        private val LOG = Logger.getInstance(DebuggerWorkerProcessHandlerBase::class.java)
    }

    var debuggerStartupActivity: StructuredIdeActivity? = null
    /**
     * Only the targetExited handler changes this, setting it to false; nothing here sets it back
     * to true.
     */
    var targetIsAlive: Boolean = true

    val targetProcessIsAlive : Boolean get() = targetIsAlive

    init {
        workerModel.logError.adviseEternal {
            onLogError(it)
        }
        workerModel.targetExited.adviseEternal {
            onTargetExited(this, it)
        }

        workerModel.collectWorkerDump.setSuspend(null, Dispatchers.IO.getAsRdScheduler()) { _, args ->
            val outputDir = args.dumpDir.nullize()?.let { File(it) } ?: RiderEnvironment.debuggerWorkerThreadDumpDirFallback
            val request = CollectThreadDumpRequest.automaticDiagnostics(args.requestDescription)
            requestThreadDumpForClrProcesses(request, args.pid, outputDir)
        }
    }

    override fun destroyProcessImpl() {
        workerModel.destroyTarget.fire()
        // Termination is reported with exit code 0 whatever code the target exited with; the real
        // code only reaches the debug log.
        notifyProcessTerminated(0)

    }

    override fun detachProcessImpl() {
        workerModel.detachTarget.fire()
        notifyProcessDetached()
    }

    private fun onLogError(it: String) {
        LOG.error("Exception in debugger process: $it")
    }

    private fun onTargetExited(base: DebuggerWorkerProcessHandlerBase, it: TargetExitedArgs) {
        base.targetIsAlive = false
        LOG.debug("Target process has exited with code ${it.exitCode}")
    }
}
