/*
 * Base for attach providers that match the processes in the attach dialog to CLR process
 * descriptions and let a subclass decide which debuggers apply. The public getAvailableDebuggers
 * drops excluded processes and passes a remote process's own description straight through. For a
 * local process it looks up the pid in a pid-to-description map that is cached on the caller's
 * contextHolder. That map is collected once per holder from MsClrAttachableProcessesHost.
 * Subclasses implement the five-argument overload.
 */
package com.jetbrains.rider.debugger.attach

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rider.debugger.attach.processes.MsClrAttachableProcessesHost
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHost
import com.jetbrains.rider.model.RdProcessInfoBase

abstract class CollectedProcessesAttachProviderBase : XAttachDebuggerProvider {
    companion object {
        @JvmStatic
        private val logger = Logger.getInstance(CollectedProcessesAttachProviderBase::class.java)

        /**
         * The map is keyed by process id and stored on the UserDataHolder passed in, so the cache
         * lasts as long as that holder.
         */
        val clrProcessesKey = Key<Map<Int, RdProcessInfoBase>>("ClrProcesses")
    }

    private fun collectClrProcesses(project: Project): List<RdProcessInfoBase> {
        val host = service<MsClrAttachableProcessesHost>()
        // Blocks the calling thread until the suspending collection finishes, while still allowing
        // the wait to be cancelled.
        return runBlockingMaybeCancellable {
            host.collectProcesses(project)
        }
    }

    override fun isAttachHostApplicable(attachHost: XAttachHost): Boolean =
        attachHost is LocalAttachHost || attachHost is RiderSshAttachHost

    abstract fun getAvailableDebuggers(
        project: Project,
        processInfo: ProcessInfo,
        rdProcessInfo: RdProcessInfoBase,
        host: XAttachHost,
        contextHolder: UserDataHolder
    ): List<XAttachDebugger>

    override fun getAvailableDebuggers(
        project: Project,
        hostInfo: XAttachHost,
        process: ProcessInfo,
        contextHolder: UserDataHolder
    ): List<XAttachDebugger> {

        // Processes excluded from the attach dialog get an empty list.
        if (shouldExcludeProcessFromAttachDialog(process)) return mutableListOf()

        if (process is RiderRemoteProcessInfo) {
            return getAvailableDebuggers(project, process, process.rdProcessInfo, hostInfo, contextHolder)
        }

        // Only the first process queried for a holder triggers collection; later processes reuse
        // the map. An empty result is still stored as a non-null map, so collection is not retried
        // for that holder.
        val processMap = contextHolder.getUserData(clrProcessesKey) ?: run {
            logger.info("Process map is empty, trying to initialize it")
            val rdProcessList = collectClrProcesses(project)
            logger.info("Received ${rdProcessList.size} CLR processes")
            // If two descriptions share an id, associateBy keeps the last one.
            val processMap = rdProcessList.associateBy { it.id }
            contextHolder.putUserData(clrProcessesKey, processMap)
            processMap
        }

        // A pid that is not among the collected CLR processes gets no debuggers.
        val rdProcess = processMap[process.pid] ?: return mutableListOf()

        return getAvailableDebuggers(project, process, rdProcess, hostInfo, contextHolder)
    }
}
