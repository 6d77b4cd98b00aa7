/*
 * Records .NET debugger usage into the "rider.debug" event log group: visualizer link hits,
 * stepping and smart-step timings, DFA toggles, evaluation results and a launch activity. Each
 * public method hands typed values to an event registered once on GROUP, so values must follow the
 * field order given at registration. Evaluation logging waits for the session info, then maps the
 * worker's result kind, runtime and target OS into statistics enums. Launch tracking has two
 * calls: initializeDebuggerStartupActivity returns a StructuredIdeActivity that the caller must
 * later pass to finishStartupActivity with the DFA state and runtime.
 */
package com.jetbrains.rider.debugger.statistics

import com.intellij.execution.configurations.RunProfileState
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.util.reactive.adviseNotNullOnce
import com.jetbrains.rider.debugger.DotNetDebugSessionInfo
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind

object RiderDebuggerStatisticsCollector : CounterUsagesCollector() {

    /**
     * Stores the class of the run profile state, and is sent only when the launch activity starts.
     */
    private val RUN_PROFILE_STATE_FIELD = EventFields.Class("RunProfileState")

    private val DFA_STATE_FIELD = EventFields.Enum("dfaState", DFAState::class.java)

    /**
     * Shared by the stepping, evaluation and launch-finish events, so all three report the runtime
     * with the same values.
     */
    private val RUNTIME_FIELD = EventFields.Enum("runtime", RuntimeType::class.java)

    /**
     * The second argument is the group's version number.
     */
    internal val GROUP = EventLogGroup("rider.debug", 7)

    private val VIEW_LINK_HIT = GROUP.registerEvent("view.link.hit", EventFields.Enum(
        "contentType", VisualizerContentType::class.java))

    /**
     * The log call must pass duration, stepping type and runtime in this order.
     */
    private val STEPPING_COMPLETED = GROUP.registerEvent("stepping.completed", EventFields.DurationMs, EventFields.Enum("type", SteppingType::class.java), RUNTIME_FIELD)

    private val SMART_STEPPING_INFO_COLLECTED = GROUP.registerEvent("smart.stepping.info.collected", EventFields.DurationMs)

    private val DFA_SWITCHED_WITHIN_SESSION = GROUP.registerEvent("dfa.switched.within.session", EventFields.Enabled)

    private val EVALUATED = GROUP.registerEvent("evaluated", EventFields.Enum("status", StatisticsEvaluationResultKind::class.java), RUNTIME_FIELD, EventFields.Enum("OS", OSType::class.java))

    fun logViewLinkHit(project: Project, contentType: VisualizerContentType) = VIEW_LINK_HIT.log(project, contentType)

    fun onSteppingCompleted(project: Project, durationMillis: Long, steppingType: SteppingType, runtime: RuntimeType) =
        STEPPING_COMPLETED.log(project, durationMillis, steppingType, runtime)

    fun onSmartStepIntoCollected(project: Project, durationMillis: Long) =
        SMART_STEPPING_INFO_COLLECTED.log(project, durationMillis)

    fun dfaSwitchedWithinSession(project: Project, enabled: Boolean) =
        DFA_SWITCHED_WITHIN_SESSION.log(project, enabled)

    /**
     * The handler runs once, for the first non-null session info, which may already be set. If the
     * session lifetime ends before any info arrives, nothing is logged.
     */
    fun logEvaluated(project: Project, session: XDebugSession, kind: ValueResultKind) {
        val debugProcess = session.getDotnetDebugProcessOrThrow()
        debugProcess.sessionInfo.adviseNotNullOnce(debugProcess.sessionLifetime) {
            logEvaluationResult(project, kind, it)
        }
    }

    private fun logEvaluationResult(project: Project, kind: ValueResultKind, it: DotNetDebugSessionInfo) {
        // Each of the status, runtime and OS values is converted to its statistics enum here,
        // using the helpers in RiderDebuggerStatisticsUtil.
        EVALUATED.log(project, kind.toStatisticsModel(), it.info.getRuntime(), it.info.targetProcessOS.toStatisticsModel())
    }
    
    override fun getGroup(): EventLogGroup {
        return GROUP
    }

    /**
     * The start event carries only the run profile state class, and the finish event carries the
     * DFA state and runtime.
     */
    private val STARTUP_ACTIVITY = GROUP.registerIdeActivity("launch", arrayOf(RUN_PROFILE_STATE_FIELD), arrayOf(DFA_STATE_FIELD, RUNTIME_FIELD))

    /**
     * The lambda supplies the start event's fields when the activity begins.
     */
    fun initializeDebuggerStartupActivity(project: Project, runProfileStateClass: Class<*>): StructuredIdeActivity = STARTUP_ACTIVITY.started(project) {
        return@started runProfileStateEventData(runProfileStateClass)
    }

    fun finishStartupActivity(startupActivity: StructuredIdeActivity, dfaState: DFAState, runtime: RuntimeType) {
        startupActivity.finished { dfaStateEventData(dfaState, runtime) }
    }

    private fun runProfileStateEventData(c: Class<*>): List<EventPair<*>> {
        // A class that is not a RunProfileState subtype is logged as an error, and the start event
        // is then sent with no class field.
        if (!RunProfileState::class.java.isAssignableFrom(c)) {
            Logger.getInstance(RiderDebuggerStatisticsCollector::class.java).error("Class ${c.name} is not instance of RunProfileState")
            return emptyList()
        }

        return listOf(RUN_PROFILE_STATE_FIELD.with(c))
    }

    private fun dfaStateEventData(state: DFAState, type: RuntimeType): List<EventPair<*>> {
        return listOf(DFA_STATE_FIELD.with(state), RUNTIME_FIELD.with(type))
    }
}
