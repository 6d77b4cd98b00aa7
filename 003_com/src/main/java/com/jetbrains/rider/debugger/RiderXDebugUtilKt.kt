/*
 * Creates and starts a .NET debugger session. The three createAndStartSession overloads go from an
 * execution environment to an explicit id and project. They read two flags from the environment,
 * then run createSession under a write-intent read action. createSession gives the caller's
 * starter an XDebugProcessStarter. Its start callback builds a DotNetDebugProcess or, in mixed
 * mode, pairs one with a native debug process inside a combined process. getXThreadsFramesView is
 * separate: it finds the threads/frames view of the current session's tab for an action event.
 */
package com.jetbrains.rider.debugger

import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.frame.XDebugView
import com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess
import com.intellij.xdebugger.impl.ui.XDebugSessionTab3
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.actions.utils.OptionsUtil.toDebugKind
import com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtension
import com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.run.IDebuggerOutputListener
import com.jetbrains.rider.run.configurations.ExternalConsoleAwareConfiguration

fun createAndStartSession(
  executionConsole: ExecutionConsole,
  env: ExecutionEnvironment,
  sessionLifetime: Lifetime,
  processHandler: ProcessHandler,
  protocol: IProtocol,
  sessionModel: DotNetDebuggerSessionModel,
  outputEventsListener: IDebuggerOutputListener,
  isMixedMode: Boolean = false,
  xDebugStarter: (XDebuggerManager, XDebugProcessStarter) -> XDebugSession
): XDebugSession {
  // Reads executionId from env, so callers that have an environment need not pass it.
  return createAndStartSession(executionConsole, env, sessionLifetime, processHandler, protocol, sessionModel,
    outputEventsListener, env.executionId, isMixedMode, xDebugStarter)
}

fun createAndStartSession(
  executionConsole: ExecutionConsole,
  env: ExecutionEnvironment,
  sessionLifetime: Lifetime,
  processHandler: ProcessHandler,
  protocol: IProtocol,
  sessionModel: DotNetDebuggerSessionModel,
  outputEventsListener: IDebuggerOutputListener,
  executionId: Long,
  isMixedMode: Boolean = false,
  xDebugStarter: (XDebuggerManager, XDebugProcessStarter) -> XDebugSession
): XDebugSession {
  // The project comes from env here; the last overload instead accepts a nullable env together
  // with an explicit project.
  val project = env.project

  return createAndStartSession(executionConsole, env, project, sessionLifetime, processHandler, protocol, sessionModel,
    outputEventsListener, executionId, isMixedMode, xDebugStarter)
}

fun createAndStartSession(
  executionConsole: ExecutionConsole,
  env: ExecutionEnvironment?,
  project: Project,
  sessionLifetime: Lifetime,
  processHandler: ProcessHandler,
  protocol: IProtocol,
  sessionModel: DotNetDebuggerSessionModel,
  outputEventsListener: IDebuggerOutputListener,
  executionId: Long,
  isMixedMode: Boolean = false,
  xDebugStarter: (XDebuggerManager, XDebugProcessStarter) -> XDebugSession
): XDebugSession {
  val manager = XDebuggerManager.getInstance(project)

  // Both flags fall back to false when env is null, the key is unset, or the run profile is not an
  // ExternalConsoleAwareConfiguration.
  val fireInitializedManually = env?.getUserData(DotNetDebugRunner.FIRE_INITIALIZED_MANUALLY) ?: false
  val usesExternalConsole = (env?.runProfile as? ExternalConsoleAwareConfiguration)?.useExternalConsole ?: false

  // Starting the session and constructing the debug process both run inside this compute call, so
  // they hold write-intent read access; its result is returned unchanged.
  return WriteIntentReadAction.compute(ThrowableComputable{
    createSession(
      xDebugStarter, manager, isMixedMode, env, processHandler, executionId, sessionLifetime, executionConsole, protocol, sessionModel,
      fireInitializedManually, outputEventsListener, project, usesExternalConsole
    ) })
}

private fun createSession(
  xDebugStarter: (XDebuggerManager, XDebugProcessStarter) -> XDebugSession,
  manager: XDebuggerManager,
  isMixedMode: Boolean,
  env: ExecutionEnvironment?,
  processHandler: ProcessHandler,
  executionId: Long,
  sessionLifetime: Lifetime,
  executionConsole: ExecutionConsole,
  protocol: IProtocol,
  sessionModel: DotNetDebuggerSessionModel,
  fireInitializedManually: Boolean,
  outputEventsListener: IDebuggerOutputListener,
  project: Project,
  usesExternalConsole: Boolean
): XDebugSession {
  // The caller-supplied starter decides how the session is started; the platform then calls start
  // with the new session, and the process returned there drives it.
  val session = xDebugStarter.invoke(manager, object : XDebugProcessStarter() {
    override fun start(session: XDebugSession): XDebugProcess {
      if (isMixedMode) {
        // Mixed mode needs env's run profile, so a null env fails here; a run profile that is not
        // IMixedModeDebugAwareRunConfiguration fails at the casts below with ClassCastException.
        if (env == null) {
          throw IllegalStateException("Environment should be not null for mixed mode")
        }

        // The native process gets its own console builder for the session's project, separate from
        // executionConsole, which goes to the managed process.
        val consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(session.project)
        val process = session.project.service<MixedModeDebugProcessStarter>().startNativeDebugProcess(env.runProfile as IMixedModeDebugAwareRunConfiguration, processHandler, session, consoleBuilder, executionId)
        // The managed-side extension is looked up for the same run profile and then passed into
        // the managed debug process.
        val managedExtension = session.project.service<MixedModeDebugProcessStarter>().getManagedDebugProcessExtension(env.runProfile as IMixedModeDebugAwareRunConfiguration)

        // The debug kind is read from the session model's current value, which may be null, and is
        // converted by toDebugKind.
        val debugProcess = DotNetDebugProcess(sessionLifetime, session, processHandler, executionConsole, protocol, sessionModel,
          fireInitializedManually, outputEventsListener, sessionModel.sessionProperties.debugKind.valueOrNull.toDebugKind(), project, executionId, managedExtension)
        debugProcess.setBringTerminalToForeground(usesExternalConsole)

        // Only a Mono mixed-mode extension is given a back reference to the managed process; other
        // extension types are used as returned.
        if (managedExtension is DotnetMonoMixedModeExtension) {
          managedExtension.init(debugProcess)
        }

        val config = XMixedModeProcessesConfiguration(true, false)
        // Requires the session to be an XDebugSessionImpl; the native process is passed first and
        // the managed one second.
        return XMixedModeCombinedDebugProcess(process, debugProcess, session as XDebugSessionImpl, config)
      }

      // Plain managed path: same construction as above but without an extension.
      val debugProcess = DotNetDebugProcess(sessionLifetime, session, processHandler, executionConsole, protocol, sessionModel,
        fireInitializedManually, outputEventsListener, sessionModel.sessionProperties.debugKind.valueOrNull.toDebugKind(), project, executionId)
      debugProcess.setBringTerminalToForeground(usesExternalConsole)
      return debugProcess
    }
  })

  // Applies to sessions from both branches, after the starter has returned.
  session.setPauseActionSupported(true)
  return session
}

/**
 * Returns null if the event has no project, there is no current session, the session is not an
 * XDebugSessionImpl, or its tab is not an XDebugSessionTab3.
 */
fun getXThreadsFramesView(e: AnActionEvent): XDebugView? {
  val project = e.project ?: return null
  val session = XDebuggerManager.getInstance(project).currentSession as? XDebugSessionImpl
  val sessionTab = session?.sessionTab as? XDebugSessionTab3 ?: return null
  return sessionTab.threadFramesView
}
