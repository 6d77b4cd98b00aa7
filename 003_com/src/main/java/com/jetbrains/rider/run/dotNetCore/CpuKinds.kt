package com.jetbrains.rider.run.dotNetCore

import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.util.OSKind

/**
 * The processor kind of a process's platform on a machine of [hostCpuKind]'s operating system; an
 * unknown platform takes the host's own.
 */
fun PlatformArchitecture.toCPUKind(host: CPUKind? = CPUKind.SYSTEM_CPU_KIND): CPUKind {
  val hostCpuKind = host ?: CPUKind.SYSTEM_CPU_KIND
  return when (this) {
  PlatformArchitecture.Unknown -> hostCpuKind
  PlatformArchitecture.X86 -> if (hostCpuKind.osKind == OSKind.Windows) CPUKind.WindowsX86 else hostCpuKind
  PlatformArchitecture.X64 -> CPUKind.of(hostCpuKind.osKind, "x64")
  PlatformArchitecture.Arm -> if (hostCpuKind.osKind == OSKind.Linux) CPUKind.LinuxArm else hostCpuKind
  PlatformArchitecture.Arm64 -> CPUKind.of(hostCpuKind.osKind, "arm64")
}
}
