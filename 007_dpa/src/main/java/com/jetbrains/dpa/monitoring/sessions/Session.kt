/*
 * Tracks one monitored process, identified by pid, and decides when monitoring for it runs. The
 * constructor reads the solution's monitoring start mode and creates the chart, counter, memory
 * and performance sub-sessions on a nested lifetime. It then subscribes to start-mode and
 * UI-activation changes, and both feed updateState, which moves the State property between
 * Disabled, Ready and Paused. When starting is allowed, coroutines classify the process runtime
 * into ApplicationKind and, on Linux, refresh the captured command line. The availability checks
 * combine state, detected kind and any active profiling run; stop ends the nested lifetime, logs
 * panel usage and marks the session Stopped.
 */
package com.jetbrains.dpa.monitoring.sessions

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.impl.ProcessListUtil
import com.intellij.ide.ActivityTracker
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.OS
import com.jetbrains.dpa.monitoring.MonitoringUsagesCollector
import com.jetbrains.dpa.monitoring.ProcessInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rider.debugger.attach.util.getAvailableRuntimes
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.GenericCoreClrRuntime
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.MonoRuntime
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.model.UwpCoreClrRuntime
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise

/**
 * Construction throws an IllegalStateException when process information for pid cannot be
 * collected, before any sub-session or subscription is created.
 */
class Session(
    private val project: Project,
    private val processHandler: ProcessHandler,
    private val protocolSessionPromise: AsyncPromise<ProtocolDotNetSession>,
    val pid: Int,
    val mode: Mode,
    lifetime: Lifetime,
    coroutineScope: CoroutineScope

) {
    companion object {
        private val logger = Logger.getInstance(Session::class.java)
    }

    enum class State {
        Disabled, // indicates that monitoring is disabled, nothing to collect data
        Ready, // indicates that monitoring is started, ready to collect data on request
        Paused, // indicates that monitoring is paused
        Stopped // session is ended
    }

    enum class Mode {
        Run, // process is started without debugger
        Debug // process is started with debugger
    }

    /**
     * Starts as Disabled and changes only through start, updateState and stop; isRunning is a
     * derived view that is true only while the state is Ready.
     */
    private val state = Property(State.Disabled)

    val isRunning = state.map { it == State.Ready }

    /**
     * Written from outside this class; the subscription below stops at the first true value, so a
     * later false no longer pauses the session.
     */
    val uiActivated: IProperty<Boolean> = Property(false)


    /**
     * Stays Native until detectApplicationKind finds a managed runtime;
     * performanceProfilingSession receives the same property and so sees later updates.
     */
    private val applicationKindProperty = Property(ApplicationKind.Native)
    /**
     * Fixed from the start mode seen at construction and never set again here, so updateState and
     * the background loops keep comparing against that first decision.
     */
    val isAllowedToStart: IOptPropertyView<Boolean>
    val chartSession: ChartSession
    val counterSession: CounterSession

    val performanceProfilingSession: PerformanceProfilingSession

    val memoryProfilingSession: MemoryProfilingSession

    /**
     * Sub-sessions and both subscriptions are bound to this child of the constructor's lifetime,
     * so stop can end them without ending the outer lifetime.
     */
    private val processingLifetimeDefinition: LifetimeDefinition

    val processInfoProperty: IProperty<ProcessInfo>

    private var protocolSession: ProtocolDotNetSession? = null

    init {
        logger.trace("init processHandler:$processHandler pid:$pid mode:$mode")

        val model = project.solution.monitoringToolModel

        processingLifetimeDefinition = lifetime.createNested().apply {
            id = "session processing for processHandler:$processHandler pid:$pid"
        }

        // Example: start mode OnDebug with Mode.Run yields false, while OnDebug with Mode.Debug
        // yields true; a start mode with no value yet falls to the else branch and yields false.
        isAllowedToStart = OptProperty(when (model.startMode.valueOrNull) {
            MonitoringStartMode.Disabled -> false
            MonitoringStartMode.OnDebug -> mode == Mode.Debug
            MonitoringStartMode.Always -> true
            else -> false
        })

        val processInfo = ProcessInfo.create(pid) ?: error("Failed to collect process information for $pid")

        processInfoProperty = Property(processInfo)

        chartSession = ChartSession(this.processingLifetimeDefinition, pid, isAllowedToStart, coroutineScope, protocolSessionPromise)

        counterSession = CounterSession(this.processingLifetimeDefinition, protocolSessionPromise, pid)

        memoryProfilingSession = MemoryProfilingSession(processingLifetimeDefinition, project, pid, processInfo.processName)

        performanceProfilingSession = PerformanceProfilingSession(processingLifetimeDefinition, project, pid, processInfo.processName,  applicationKindProperty)

        // As with rd properties, advising delivers the current value right away, so the state is
        // evaluated once during construction as well as on each later change.
        model.startMode.advise(processingLifetimeDefinition) {
            logger.trace("model.startMode changed  state:${state.value} processHandler:$processHandler pid:$pid mode:$it")
            updateState(it, uiActivated.value)
        }

        // The handler returns the new value and adviseUntil stops after a true result, so
        // activation is acted on once and deactivation only while still inactive.
        uiActivated.adviseUntil(processingLifetimeDefinition) {
            logger.trace("uiActivated changed processHandler:$processHandler pid:$pid mode:${uiActivated}")
            updateState(model.startMode.valueOrNull, it)
            return@adviseUntil it
        }

        // Both loops check the outer lifetime passed to the constructor, not the processing
        // lifetime that stop terminates.
        if (isAllowedToStart.hasTrueValue) {
            coroutineScope.launch { detectApplicationKind(lifetime) }

            if (OS.CURRENT == OS.Linux){
                coroutineScope.launch { fixProcessInfoOnLinux(lifetime) }
            }
        }

    }

    /**
     * Looks up pid in the system process list and then polls the available runtimes every five
     * seconds, returning at the first non-Native classification; it also exits when the lifetime
     * ends or starting is no longer allowed.
     */
    internal suspend fun detectApplicationKind(lifetime: Lifetime) {
        val processInfo = try {
            ProcessListUtil.getProcessList()
                    .firstOrNull { it.pid == pid }
        } catch (e: Exception) {
            logger.warn("Unable to get process list", e)
            null
        } ?: com.intellij.execution.process.ProcessInfo(pid, "", "", "").apply {
            logger.warn("Unable to find process ${pid}")
        }

        while (lifetime.isAlive && isAllowedToStart.valueOrNull == true) {
            val availableCompatibleRuntimes = try {
                processInfo.getAvailableRuntimes(project)
            } catch (e: Exception) {
                logger.warn(e)
                delay(5000)
                continue
            }

            // Order sets precedence: runtimes [Mono, GenericCoreClr] give NetCore, and any
            // DesktopClr entry gives NetFramework regardless of the others.
            val applicationKind = when {
                availableCompatibleRuntimes.any { it is DesktopClrRuntime } -> ApplicationKind.NetFramework
                availableCompatibleRuntimes.any { it is UwpCoreClrRuntime || it is GenericCoreClrRuntime } -> ApplicationKind.NetCore
                availableCompatibleRuntimes.any { it is MonoRuntime } -> ApplicationKind.Mono
                else -> ApplicationKind.Native
            }

            applicationKindProperty.set(applicationKind)

            if(applicationKind != ApplicationKind.Native){
                // Bumping the activity counter makes the IDE refresh action states, so the
                // availability checks below are re-evaluated with the new kind.
                ActivityTracker.getInstance().inc()
                return
            }

            delay(5000)
        }
    }

    /**
     * Only NetCore qualifies here, unlike the memory and sampling checks, which also accept
     * NetFramework.
     */
    fun isStackTraceCollectingAvailable(): Boolean {
        return state.value == State.Ready
                && !isProfilingRunning()
                && applicationKindProperty.value == ApplicationKind.NetCore
    }

    fun isMemoryProfilingAvailable(): Boolean {
        return state.value == State.Ready
                && !isProfilingRunning()
                && when (applicationKindProperty.value) {
            ApplicationKind.NetCore
            ,ApplicationKind.NetFramework -> true
            else -> false
        }
    }

    fun isSamplingProfilingAvailable(): Boolean {
        return state.value == State.Ready
                && !isProfilingRunning()
                && when (applicationKindProperty.value) {
            ApplicationKind.NetCore
            ,ApplicationKind.NetFramework -> true
            else -> false
        }
    }

    /**
     * On Windows any kind qualifies, including Native; elsewhere only NetCore does.
     */
    fun isTimelineProfilingAvailable(): Boolean {
        return state.value == State.Ready
                && !isProfilingRunning()
                && (SystemInfo.isWindows || applicationKindProperty.value == ApplicationKind.NetCore)
    }

    /**
     * A run in either profiling session blocks every availability check above.
     */
    private fun isProfilingRunning(): Boolean {
        return memoryProfilingSession.isUnderProfiling() || performanceProfilingSession.isUnderProfiling()
    }

    enum class ApplicationKind {
        NetCore,
        NetFramework,
        Mono,
        Native
    }

    // On Linux the command line collected at start may not be the final one.
    // Polls the process a limited number of times and updates processInfoProperty once the command line changes.
    internal suspend fun fixProcessInfoOnLinux(lifetime: Lifetime) {
        // The first read happens without waiting, then up to ten more follow 500 ms waits: eleven
        // reads in total, and the twelfth pass returns at the counter check.
        val attemptsCount = 10

        var tryCount = 0

        var delayed = false

        try {
            while (true) {
                if (delayed){
                    if (tryCount == attemptsCount) return
                    tryCount++
                }

                if (lifetime.isNotAlive || isAllowedToStart.valueOrNull != true) return

                // A null result makes this throw, which the catch below logs, ending the polling.
                val processInfo = ProcessInfo.create(pid)!!
                if (processInfoProperty.value.commandLine != processInfo.commandLine) {
                    processInfoProperty.set(processInfo)
                    return
                }

                delay(500)

                delayed = true
            }
        } catch (e: Exception) {
            logger.warn(e)
        }
    }

    /**
     * The startMode argument is only logged; shouldBeActive is null when isAllowedToStart has no
     * value, and null matches none of the branches. Example: Ready with uiActivated false becomes
     * Paused, while Disabled with false stays Disabled.
     */
    private fun updateState(startMode: MonitoringStartMode?, uiActivated: Boolean) {
        val shouldBeActive = if (uiActivated) isAllowedToStart.valueOrNull else false
        logger.trace("shouldBeActive:$shouldBeActive state:${state.value} processHandler:$processHandler pid:$pid mode:$startMode uiActivated: $uiActivated")
        when {
            state.value == State.Disabled && shouldBeActive == true  -> {
                start()
            }
            state.value == State.Paused && shouldBeActive == true -> {
                restart()
                state.set(State.Ready)
            }
            state.value == State.Ready && shouldBeActive == false -> {
                pause()
                state.set(State.Paused)
            }
        }
    }

    private fun reportStatistics(){
        logger.trace("lifetime.onTermination state:${state.value} processHandler:$processHandler pid:$pid")
        // Reads the show counters from the chart and counter sub-sessions and logs each as a usage
        // statistic.
        MonitoringUsagesCollector.CPU_PANEL_SHOW_COUNT.log(chartSession.showCounterCpuPanel)
        MonitoringUsagesCollector.MEMORY_PANEL_SHOW_COUNT.log(chartSession.showCounterMemoryPanel)
        MonitoringUsagesCollector.COUNTERS_SHOW_COUNT.log(counterSession.showCounter)
    }

    private fun start() {
        logger.trace("start state:${state.value} processHandler:$processHandler pid:$pid")
        state.set(State.Ready)
        logger.trace("after initialization state:${state.value} processHandler:$processHandler pid:$pid")
    }

    /**
     * Terminating the lifetime first removes both subscriptions, so no later updateState call runs
     * after the state is set to Stopped.
     */
    fun stop(willBeDestroyed: Boolean) {
        logger.trace("stop state:${state.value} processHandler:$processHandler pid:$pid")
        processingLifetimeDefinition.terminate()
        reportStatistics()
        state.set(State.Stopped)
    }

    // TODO: implement
    private fun pause() {
    }

    // TODO: implement
    private fun restart() {
    }
}
