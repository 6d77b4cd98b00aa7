package com.jetbrains.rider

import com.jetbrains.rider.util.OSKind

/** A processor and operating system pair; [directoryName] is the folder of the tools built for it. */
enum class CPUKind(val osKind: OSKind, val directoryName: String) {
  WindowsX86(OSKind.Windows, "windows-x86"),
  WindowsX64(OSKind.Windows, "windows-x64"),
  WindowsArm64(OSKind.Windows, "windows-arm64"),
  LinuxX64(OSKind.Linux, "linux-x64"),
  LinuxArm64(OSKind.Linux, "linux-arm64"),
  LinuxArm(OSKind.Linux, "linux-arm"),
  LinuxMuslX64(OSKind.Linux, "linux-musl-x64"),
  LinuxMuslArm64(OSKind.Linux, "linux-musl-arm64"),
  MacOs64(OSKind.MacOS, "macos-x64"),
  MacOsArm64(OSKind.MacOS, "macos-arm64");

  companion object {
    @JvmField
    val SYSTEM_CPU_KIND: CPUKind = of(OSKind.current(), System.getProperty("os.arch"))

    fun of(os: OSKind, arch: String): CPUKind {
      val arm = arch.contains("aarch64") || arch.contains("arm64")
      return when (os) {
        OSKind.Windows -> if (arm) WindowsArm64 else if (arch == "x86" || arch == "i386") WindowsX86 else WindowsX64
        OSKind.MacOS -> if (arm) MacOsArm64 else MacOs64
        OSKind.Linux, OSKind.FreeBSD -> if (arm) LinuxArm64 else if (arch.startsWith("arm")) LinuxArm else LinuxX64
      }
    }
  }
}
