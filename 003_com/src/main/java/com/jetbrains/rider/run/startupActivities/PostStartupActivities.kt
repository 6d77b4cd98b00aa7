package com.jetbrains.rider.run.startupActivities

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rider.run.configurations.IDotNetRunConfigurationWithPostStartupActivitiesSupport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val logger = Logger.getInstance("com.jetbrains.rider.run.startupActivities.PostStartupActivities")
private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/**
 * Runs what the run configuration wants done once the debugged process has started (for example,
 * opening a browser), in the background. Nothing when the configuration has no such activity;
 * failures are logged.
 */
fun ExecutionEnvironment.tryExecutePostStartupActivity(session: XDebugSession) {
  val configuration = runProfile as? IDotNetRunConfigurationWithPostStartupActivitiesSupport ?: return
  val environment = this
  val processHandler = session.debugProcess.processHandler
  scope.launch {
    try {
      val activity = configuration.createPostStartupActivity(environment.state, environment) ?: return@launch
      activity.run(environment, processHandler)
    } catch (e: Exception) {
      logger.warn("The post-startup activity of ${configuration.javaClass.simpleName} failed", e)
    }
  }
}
