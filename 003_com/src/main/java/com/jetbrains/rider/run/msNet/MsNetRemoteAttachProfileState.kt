/*
 * Supplies a debugger attach to a running .NET Framework process on a remote machine reached over
 * SSH. The base state calls getLauncherInfo to pick the debugger worker build in the host's remote
 * directory that matches the target's CPU architecture, and calls createModelStartInfo to describe
 * which process and CLR version to attach to.
 */
package com.jetbrains.rider.run.msNet

import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.debugger.targets.DEBUGGER_WORKER_LAUNCHER
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetClrAttachStartInfo
import com.jetbrains.rider.run.AttachSshDebugProfileStateBase
import com.jetbrains.rider.run.dotNetCore.toWindowsCPUKind

/**
 * processInfo identifies the target process, platformKind chooses the worker architecture, and
 * desktopClrRuntime supplies the CLR version.
 */
class MsNetRemoteAttachProfileState(val processInfo: ProcessInfo,
                                    private val platformKind: PlatformArchitecture,
                                    private val desktopClrRuntime: DesktopClrRuntime,
                                    attachHost: RiderSshAttachHostBase, environment: ExecutionEnvironment)
    : AttachSshDebugProfileStateBase(attachHost, environment) {

    override suspend fun getLauncherInfo(lifetime: Lifetime, helper: DebuggerHelperHost): BundledAssemblyLauncherInfo? {
        // The worker is resolved inside the attach host's remote directory, and its Windows CPU
        // kind is derived from the target's architecture.
        return DEBUGGER_WORKER_LAUNCHER.getLauncher(attachHost.getRemoteDirectory(), platformKind.toWindowsCPUKind())
    }

    override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase? {
        // Only the runtime version and the process id are passed on.
        return DotNetClrAttachStartInfo(desktopClrRuntime.version, processInfo.pid)
    }
}
