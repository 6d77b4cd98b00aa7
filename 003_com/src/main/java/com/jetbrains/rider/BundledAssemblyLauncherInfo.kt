package com.jetbrains.rider

/** A bundled .NET tool built for one [cpuKind], found in [directory]. */
data class BundledAssemblyLauncherInfo(val assemblyName: String, val directory: PathInfo, val cpuKind: CPUKind) {
  /** The file that starts the tool: the apphost on Windows, the assembly elsewhere. */
  val launcherPath: PathInfo
    get() = directory.appendPath(cpuKind.directoryName).appendPath(if (cpuKind.osKind == com.jetbrains.rider.util.OSKind.Windows) "$assemblyName.exe" else assemblyName)
}
