/*
 * Attaches a debugger to an already running process given only its PID. The public attach waits on
 * the main dispatcher until the debugger helper model reports ready. It then looks the PID up in
 * the OS process list off the UI thread and collects the attach debuggers on offer. On the EDT it
 * picks one: the only candidate, else a candidate whose key matches the preferred key, else the
 * first overall. A nested lifetime ties the run together: it ends on attach failure or when an
 * added .NET debug session initializes or ends, and its end kills every process whose executable
 * name starts with the launcher prefix.
 */
package com.jetbrains.rider.debugger.launch

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.OSProcessUtil
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.xdebugger.XDebuggerBundle
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IViewableSet
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.RiderDebugActiveDotNetSessionsTracker
import com.jetbrains.rider.debugger.attach.RiderJitDebuggerKeyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state but the logger; each attach call builds its own nested lifetime, so concurrent
 * attaches do not share termination handling.
 */
object AttachFromCommandLineManager {

    private val logger = Logger.getInstance(AttachFromCommandLineManager::class.java)

    suspend fun attach(
        project: Project,
        pid: Int,
        preferredDebuggerKey: String? = null,
        preconfigureDebugger: ((XAttachDebugger) -> Unit)? = null) {
        logger.info("Attaching to process from command line. PID = $pid")
        val helperHost = DebuggerHelperHost.getInstance(project)
        // The nested lifetime ends with the project, but terminating it leaves the project
        // lifetime alive.
        val lifetimeDef = project.lifetime.createNested()
        withContext(Dispatchers.Main) {
            // Suspends until isReady next becomes true, so attach never queries debuggers before
            // the helper model can answer.
            helperHost.model.isReady.nextTrueValue()
            logger.info("Helper model is ready")
            attach(pid, preferredDebuggerKey, preconfigureDebugger, project, lifetimeDef)
        }
    }

    private suspend fun attach(
        pid: Int,
        preferredDebuggerKey: String?,
        preconfigureDebugger: ((XAttachDebugger) -> Unit)?,
        project: Project,
        lifetimeDef: LifetimeDefinition
    ) {
        logger.info("Trying to attach to process with pid $pid")
        val availableDebuggers = withContext(Dispatchers.Default) {
            val processList = OSProcessUtil.getProcessList()
            // A PID missing from the process list yields an empty list, which the check below
            // turns into an early exit.
            val processInfo = processList.firstOrNull { it.pid == pid } ?: return@withContext emptyList()
            val debuggers = collectAvailableDebuggers(project, processInfo, EmptyProgressIndicator())
            logger.info("Available debuggers: [${System.lineSeparator()}${debuggers.joinToString(System.lineSeparator()) {
                item -> item.debuggers.joinToString(", ") }}${System.lineSeparator()}]")
            debuggers
        }
        // This exit comes before registerJitDebuggerTermination, so terminating here runs no
        // launcher-killing handler.
        if (availableDebuggers.isEmpty()) {
            logger.info("There is no available debuggers to select")
            lifetimeDef.terminate()
            return
        }

        withContext(Dispatchers.EDT) {
            // Registered before any attachDebugSession call, so a session added during the attach
            // is still observed by the change listener.
            registerJitDebuggerTermination(project, lifetimeDef)
            // Flattens per-host groups into one list, e.g. groups holding two and one debuggers
            // give three triples, keeping each debugger paired with its own host and process.
            val debuggers = availableDebuggers.flatMap { item -> item.debuggers.map { Triple(it, item.host, item.processInfo) } }

            // Groups can carry empty debugger lists, so this list may be empty even though
            // availableDebuggers was not.
            if (debuggers.isEmpty()) {
                logger.warn("There is no debugger available, aborting termination")
                lifetimeDef.terminate()
                return@withContext
            }

            if (debuggers.size == 1) {
                val (debugger, host, processInfo) = debuggers.single()
                attach(debugger, host, processInfo, preconfigureDebugger, project, lifetimeDef)
                return@withContext
            }

            logger.warn("There are several debuggers available for attach, trying to find the most appropriate, " +
                    "preferred debugger key = $preferredDebuggerKey")
            // Only debuggers implementing RiderJitDebuggerKeyProvider can match; e.g. with three
            // candidates and one matching key, that one is attached below.
            val preferredDebuggers = debuggers.filter { val debugger = it.first; debugger is RiderJitDebuggerKeyProvider && debugger.debuggerKey == preferredDebuggerKey }
            if (preferredDebuggers.size == 1) {
                val (debugger, host, processInfo) = preferredDebuggers.single()
                logger.info("Found the most appropriate debugger: ${debugger.debuggerDisplayName}")
                attach(debugger, host, processInfo, preconfigureDebugger, project, lifetimeDef)
                return@withContext
            }
            if (preferredDebuggers.size > 1) {
                logger.warn("There are several preferred debuggers available: " +
                        "[${preferredDebuggers.joinToString(", ") { debuggerDisplayName(it) }}]")
                val (debugger, host, processInfo) = preferredDebuggers.first()
                logger.warn("Selecting first: ${debugger.debuggerDisplayName}")
                attach(debugger, host, processInfo, preconfigureDebugger, project, lifetimeDef)
                return@withContext
            }

            // Reached when no candidate matches the preferred key, including when the key is null
            // and no provider's key equals null.
            val (debugger, host, processInfo) = debuggers.first()
            logger.warn("No preferred debugger is available, selecting the first item: ${debugger.debuggerDisplayName}")
            attach(debugger, host, processInfo, preconfigureDebugger, project, lifetimeDef)
        }
    }

    private fun attach(debugger: XAttachDebugger,
                       host: XAttachHost,
                       processInfo: ProcessInfo,
                       preconfigureDebugger: ((XAttachDebugger) -> Unit)?,
                       project: Project,
                       lifetimeDef: LifetimeDefinition) {
        // Only ExecutionException is caught; it ends the lifetime, which also triggers launcher
        // killing, before the error is shown to the user. Other exceptions propagate to the
        // caller.
        try {
            if (preconfigureDebugger != null) {
                preconfigureDebugger(debugger)
            }
            debugger.attachDebugSession(project, host, processInfo)
        } catch (e: ExecutionException) {
            lifetimeDef.terminate(true)
            ExecutionUtil.handleExecutionError(project, "Debug",
                XDebuggerBundle.message("xdebugger.attach.pid", processInfo.pid), e)
        }
    }

    // Kills the JIT debugger launchers once the attach lifetime ends, which happens
    // when an added debug session initializes or terminates.
    private fun registerJitDebuggerTermination(project: Project, lifetimeDef: LifetimeDefinition) {
        lifetimeDef.onTermination { killJitDebuggersOnTermination(project) }
        // adviseUntil stops listening once the handler returns true, so only the first added
        // session is wired up; it also stops when the lifetime ends.
        RiderDebugActiveDotNetSessionsTracker.getInstance(project)
            .dotNetDebugProcesses.change.adviseUntil(lifetimeDef) { onDebugProcessAdded(lifetimeDef, it) }
    }

    private fun killJitDebuggersAsync(project: Project) {
        // Runs on the project lifetime because it is started while the attach lifetime is
        // terminating, which would otherwise cancel it.
        project.lifetime.launch(Dispatchers.Default) {
                logger.info("Terminating jit debuggers")
            OSProcessUtil.getProcessList()
                .asSequence()
                .filter { isJitDebuggerProcess(it) }
                .forEach {
                    logger.info("Terminating jit debugger with pid ${it.pid}")
                    // Matching is by executable name only, so any running process with the prefix
                    // is killed, not just ones tied to this attach.
                    OSProcessUtil.killProcess(it.pid)
                }
        }
    }

    private fun killJitDebuggersOnTermination(project: Project) {
        killJitDebuggersAsync(project)
    }

    private fun terminateOnSessionEnd(lifetimeDef: LifetimeDefinition) {
        logger.info("Terminating attach lifetime due to session termination")
        lifetimeDef.terminate(true)
    }

    /**
     * The lifetime ends on the first value of initializedDebugConnection whether success is true
     * or false.
     */
    private fun terminateOnInitialized(lifetimeDef: LifetimeDefinition, success: Boolean) {
        logger.info("Terminating attach lifetime due to initialization success")
        lifetimeDef.terminate(true)
    }

    private fun onDebugProcessAdded(
        lifetimeDef: LifetimeDefinition, event: IViewableSet.Event<DotNetDebugProcess>
    ): Boolean {
        // Returning false for removals keeps adviseUntil listening; returning true after the first
        // addition stops it.
        val (change, debugProcess) = event
        if (change != AddRemove.Add) return false

        val sessionLifetime = debugProcess.sessionLifetime
        // If the session ends before its connection initializes, this handler still ends the
        // attach lifetime.
        sessionLifetime.onTermination {
            terminateOnSessionEnd(lifetimeDef)
        }
        // adviseOnce is bound to lifetimeDef, so the subscription is dropped if the attach
        // lifetime ends first.
        debugProcess.initializedDebugConnection.adviseOnce(lifetimeDef) { terminateOnInitialized(lifetimeDef, it) }

        return true
    }

    private fun debuggerDisplayName(it: Triple<XAttachDebugger, XAttachHost, ProcessInfo>) =
        it.first.debuggerDisplayName

    private fun isJitDebuggerProcess(processInfo: ProcessInfo): Boolean {
        val startsWith = "RiderJITDebuggerLauncher"
        // String.startsWith is case-sensitive, so a name differing only in letter case does not
        // match.
        return processInfo.executableName.startsWith(startsWith)
    }

}
