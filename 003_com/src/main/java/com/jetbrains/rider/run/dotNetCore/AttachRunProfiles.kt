package com.jetbrains.rider.run.dotNetCore

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import javax.swing.Icon

/** The Windows processor kind of a process's platform (x64 when the platform is unknown). */
fun PlatformArchitecture.toWindowsCPUKind(): CPUKind = when (this) {
  PlatformArchitecture.X86 -> CPUKind.WindowsX86
  PlatformArchitecture.Arm64 -> CPUKind.WindowsArm64
  else -> CPUKind.WindowsX64
}

class DotNetCoreRemoteAttachProfile(private val processInfo: ProcessInfo,
                                    private val targetPlatform: PlatformArchitecture,
                                    private val attachHost: RiderSshAttachHostBase) : RunProfile {
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    DotNetCoreRemoteAttachProfileState(processInfo, targetPlatform, attachHost, environment)

  override fun getName(): String = "${processInfo.pid}:${processInfo.executableDisplayName}@${attachHost.host}"
  override fun getIcon(): Icon = AllIcons.Actions.StartDebugger
}
