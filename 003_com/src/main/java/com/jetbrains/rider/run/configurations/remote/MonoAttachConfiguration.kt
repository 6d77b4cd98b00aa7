/*
 * Describes one attach to a running process as a run profile that can only be debugged. Its port,
 * address, listen flag, process info, attach host and mixed-mode choice are all fixed at
 * construction.
 */
package com.jetbrains.rider.run.configurations.remote

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.debugger.mixed.mode.isMixedModeDebugFeatureEnabled
import javax.swing.Icon

class MonoAttachConfiguration(override var port: Int,
                              override var address: String,
                              override var listenPortForConnections: Boolean,
                              val processInfo: ProcessInfo,
                              val attachHost: XAttachHost,
                              val mixedMode: Boolean) : RemoteConfiguration, RunProfile, IRiderDebuggable, IMixedModeDebugAwareRunConfiguration {
    /**
     * The name joins the process id and executable display name, for example "1234:app".
     */
    override fun getName() = "${processInfo.pid}:${processInfo.executableDisplayName}"

    override fun getIcon(): Icon = AllIcons.Actions.StartDebugger

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
        // Any executor except the default debug one gets null, so this profile cannot be run or
        // profiled.
        if (executor.id != DefaultDebugExecutor.EXECUTOR_ID) return null
        // An SSH attach host gets the host-aware state built with that host; every other host uses
        // the plain remote-connect state.
        return if (attachHost is RiderSshAttachHostBase) {
            MonoConnectRemoteHostProfileState(this, attachHost, environment)
        } else {
            MonoConnectRemoteProfileState(this, environment)
        }
    }


    override fun useMixedDebugMode(): Boolean {
        // Mixed mode is used only when the feature is enabled and the mixedMode constructor
        // argument was true.
        return isMixedModeDebugFeatureEnabled() && mixedMode
    }
}
