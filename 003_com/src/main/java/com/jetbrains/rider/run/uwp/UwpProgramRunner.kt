/*
 * Runs UWP configurations with the default Run executor. executeAsync deploys the package and
 * stops unless the deployment succeeded. It then executes the run state with the deployment result
 * and shows the run content. canRun accepts only the Run executor with a UwpConfiguration not set
 * to run as dotnet.
 */
package com.jetbrains.rider.run.uwp

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.rd.util.threading.coroutines.withLifetime
import com.jetbrains.rider.debugger.DotNetRunnerBase
import com.jetbrains.rider.deploy.RiderDeploymentHost
import com.jetbrains.rider.model.DeploymentResultStatus
import com.jetbrains.rider.model.UwpDeploymentResult
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.uwp.UwpConfiguration

class UwpProgramRunner : RiderAsyncProgramRunner<RunnerSettings>(), DotNetRunnerBase {

  override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
    // Any other state type raises CantRunException naming that state's class.
    val uwpRunState = state as? UwpRunProfileState
                      ?: throw CantRunException(RiderRunBundle.message("dialog.message.not.supported.run.profile",
                                                                       state::class.java))

    val deploymentHost = RiderDeploymentHost.getInstance(environment.project)
    // Assigned inside the withLifetime block. If deploy throws, the exception leaves before this
    // is read, so it is never read unset.
    lateinit var deploymentResult: UwpDeploymentResult
    withLifetime {
      deploymentResult = deploy(deploymentHost, uwpRunState.uwpExecutable, it)
    }
    // Any status other than Success throws IllegalStateException. The message points to the
    // output, which holds the deployment details.
    if (deploymentResult.status != DeploymentResultStatus.Success) {
      error("Deployment failed. See output for details.")
    }

    val executionResult = uwpRunState.execute(deploymentResult)
    return showRunContent(executionResult, environment)
  }

  override fun canRun(executorId: String, profile: RunProfile) : Boolean {
    if (executorId != DefaultRunExecutor.EXECUTOR_ID) {
      return false
    }

    // Any other profile type, or a UwpConfiguration set to run as dotnet, is refused.
    return when (profile) {
      is UwpConfiguration -> !profile.uwpParameters.shouldRunAsDotnet  // MsNet only
      else -> false
    }
  }
}
