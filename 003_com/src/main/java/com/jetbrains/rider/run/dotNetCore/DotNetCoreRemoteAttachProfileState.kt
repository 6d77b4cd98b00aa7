/*
 * Attach state for a process on an SSH host. The debugger worker launcher is looked up in the
 * host's remote directory, using a CPU kind derived from both the target architecture and that
 * directory's own CPU kind. The worker is then told which process to attach to by pid alone.
 */
package com.jetbrains.rider.run.dotNetCore

import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.debugger.targets.DEBUGGER_WORKER_LAUNCHER
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.run.AttachSshDebugProfileStateBase

class DotNetCoreRemoteAttachProfileState(val processInfo: ProcessInfo,
                                         private val targetPlatform: PlatformArchitecture,
                                         attachHost: RiderSshAttachHostBase,
                                         environment: ExecutionEnvironment) : AttachSshDebugProfileStateBase(attachHost, environment) {

    override suspend fun getLauncherInfo(lifetime: Lifetime, helper: DebuggerHelperHost): BundledAssemblyLauncherInfo? {
        // getRemoteDirectory() is called twice: once for the directory given to the lookup, and
        // once to read the cpuKind passed to toCPUKind with the target architecture.
        return DEBUGGER_WORKER_LAUNCHER.getLauncher(
            attachHost.getRemoteDirectory(),
            targetPlatform.toCPUKind(attachHost.getRemoteDirectory().cpuKind)
        )
    }

    /**
     * processInfo is a public property, but only its pid goes into the start info.
     */
    override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase? {
        return DotNetCoreAttachStartInfo(processInfo.pid)
    }
}
