/*
 * Deploys a UWP package and then starts it under the debugger worker. getLauncherInfo deploys,
 * stores the deployment result in the execution environment, and picks a launcher for the deployed
 * platform. createModelStartInfo later reads that stored result back. getLauncherInfo must
 * therefore run first. The start info carries the package name, the app user model id and a
 * session id.
 */
package com.jetbrains.rider.run.uwp

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.targets.DEBUGGER_WORKER_LAUNCHER
import com.jetbrains.rider.deploy.RiderDeploymentHost
import com.jetbrains.rider.model.UwpDeploymentResult
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.UwpStartInfo
import com.jetbrains.rider.run.AttachDebugProfileStateBase
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.dotNetCore.toWindowsCPUKind

class UwpDebugProfileState(private val uwpExecutable: UwpExecutable,
                           executionEnvironment: ExecutionEnvironment)
  : AttachDebugProfileStateBase(executionEnvironment) {
  companion object {
    /**
     * Private key, so the stored deployment result can only pass between this class's two methods
     * through the environment's user data.
     */
    private val deploymentResultKey = Key<UwpDeploymentResult>("UwpDeploymentResult")
  }

  val logger: Logger = Logger.getInstance(UwpDebugProfileState::class.java)
  override val attached = false
  override val consoleKind = ConsoleKind.AttachedProcess

  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase {
    val context = executionEnvironment.getUserData(deploymentResultKey)
    // Throws IllegalStateException when getLauncherInfo has not yet stored a deployment result.
    checkNotNull(context) { "Deployment is not found in execution environment" }
    val sessionId = UwpSessionIdProvider.getInstance().id

    val launcherCommandLine = "${RiderEnvironment.getBundledFile("JetBrains.Uwp.Launcher.exe")} $sessionId"
    // A command line over 260 characters, counting launcher path, space and session id, stops the
    // start with an error asking for a shorter path.
    if (launcherCommandLine.length > 260) {
      error("${RiderRunBundle.message("UwpDebugProfileState.notification.text.make.path.shorter", launcherCommandLine)}")
    }
    return UwpStartInfo(context.fullPackageName, context.appUserModelId, sessionId)
  }

  override suspend fun getLauncherInfo(lifetime: Lifetime, helper: DebuggerHelperHost): BundledAssemblyLauncherInfo {
    val deploymentHost = RiderDeploymentHost.getInstance(executionEnvironment.project)
    val result = deploy(deploymentHost, uwpExecutable, lifetime)
    executionEnvironment.putUserData(deploymentResultKey, result)
    // The launcher follows the platform reported by the deployment, converted to a Windows CPU
    // kind, not anything read from the configuration.
    return DEBUGGER_WORKER_LAUNCHER.getLauncher(result.platform.toWindowsCPUKind())
  }
}
