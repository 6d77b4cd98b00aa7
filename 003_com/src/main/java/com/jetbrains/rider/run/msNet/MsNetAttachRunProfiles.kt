package com.jetbrains.rider.run.msNet

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetClrAttachStartInfo
import com.jetbrains.rider.run.AttachDebugProcessAwareProfileStateBase
import com.jetbrains.rider.run.ConsoleKind
import javax.swing.Icon

class MsNetAttachRunProfile(private val processInfo: ProcessInfo,
                            private val platform: CPUKind,
                            private val runtime: DesktopClrRuntime,
                            private val debuggerDisplayName: String) : RunProfile {
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
        object : AttachDebugProcessAwareProfileStateBase(processInfo, environment, platform) {
            override val consoleKind: ConsoleKind = ConsoleKind.AttachedProcess
            override val attached: Boolean = true
            override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase =
                DotNetClrAttachStartInfo(processInfo.pid, runtime.version)
        }

    override fun getName(): String = "${processInfo.pid}:${processInfo.executableDisplayName}"
    override fun getIcon(): Icon = AllIcons.Actions.StartDebugger
}

class MsNetRemoteAttachRunProfile(private val processInfo: ProcessInfo,
                                  private val platform: PlatformArchitecture,
                                  private val runtime: DesktopClrRuntime,
                                  private val attachHost: RiderSshAttachHostBase) : RunProfile {
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
        MsNetRemoteAttachProfileState(processInfo, platform, runtime, attachHost, environment)

    override fun getName(): String = "${processInfo.pid}:${processInfo.executableDisplayName}@${attachHost.host}"
    override fun getIcon(): Icon = AllIcons.Actions.StartDebugger
}
