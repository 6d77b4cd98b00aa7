/*
 * Runs an iOS run configuration under the default Run executor. The state is checked, a device and
 * app info are resolved, the app is deployed to that device, and it is then launched through the
 * state's session handler, all within one coroutine lifetime. The launched process is shown as run
 * content.
 */
package com.jetbrains.rider.debugger.multiPlatform.ios.runners

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.withLifetime
import com.jetbrains.rider.debugger.DotNetRunnerBase
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfiguration
import com.jetbrains.rider.run.multiPlatform.ios.IOSDeploymentInfo
import com.jetbrains.rider.run.multiPlatform.ios.IOSProfileState
import com.jetbrains.rider.run.multiPlatform.ios.IOSRunProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice

class IOSProgramRunner : RiderAsyncProgramRunner<RunnerSettings?>(), DotNetRunnerBase {

  override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
    // Any other state type aborts the run with a CantRunException that names the state's class.
    val iosState = state as? IOSRunProfileState
                   ?: throw CantRunException(RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported", state.javaClass))

    // The checks run before device lookup, so a failing check stops everything before deployment
    // starts.
    iosState.checkBeforeExecution()

    val device = iosState.getDevice()
    val info = iosState.getAppInfo(device)

    // Deployment and launch run within a dedicated lifetime; the resulting descriptor is captured here
    var descriptor : RunContentDescriptor? = null
    // The descriptor is assigned inside the block and read only after withLifetime returns, so
    // deployment and launch both complete within that lifetime.
    withLifetime { lifetime ->
      descriptor = deploy(lifetime, info, device, iosState, environment)
    }
    return descriptor
  }

  suspend fun deploy(lifetimeDef: Lifetime, appInfo: IOSProfileState.IOSAppInfo,
                     device: IOSDevice, runProfileState: IOSRunProfileState, environment: ExecutionEnvironment): RunContentDescriptor? {
    val sessionHandler = runProfileState.sessionHandler
    // Deployment and launch share one lifetime and one session handler. The deployment info
    // returned here is what runDevice launches.
    val info = runProfileState.deploy(lifetimeDef, sessionHandler, appInfo, device, false)
    return runDevice(lifetimeDef, info, device, appInfo, runProfileState, environment)
  }

  private suspend fun runDevice(lifetime: Lifetime, deploymentInfo: IOSDeploymentInfo, device: IOSDevice,
                appInfo: IOSProfileState.IOSAppInfo, runProfileState: IOSRunProfileState, environment: ExecutionEnvironment) : RunContentDescriptor? {
    val sessionHandler = runProfileState.sessionHandler
    val envs = runProfileState.envs
    val extraMlaunchParameters = runProfileState.extraMlaunchParameters

    val processHandler = sessionHandler.runDevice(deploymentInfo, device, appInfo, lifetime, envs, extraMlaunchParameters)

    // execute wraps the process handler into a result, and showRunContent turns that result into
    // the descriptor returned through deploy and executeAsync.
    return showRunContent(runProfileState.execute(processHandler), environment)
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Any executor other than the default Run one is refused, as is any profile that is not an
    // IOSConfiguration.
    return executorId == DefaultRunExecutor.EXECUTOR_ID && profile is IOSConfiguration
  }

}
