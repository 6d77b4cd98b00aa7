package com.jetbrains.rider.debugger.targets

import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.util.OSKind

/** A bundled .NET tool that the debugger starts, by its assembly name. */
class BundledAssemblyLauncher(val assemblyName: String) {
  /** The tool as bundled with this IDE. */
  fun getLauncher(cpuKind: CPUKind): BundledAssemblyLauncherInfo =
    BundledAssemblyLauncherInfo(assemblyName, PathInfo(RiderEnvironment.bundledBinDir.path, OSKind.current()), cpuKind)

  /** The tool as uploaded into [directory] of another machine. */
  fun getLauncher(directory: PathInfo, cpuKind: CPUKind): BundledAssemblyLauncherInfo =
    BundledAssemblyLauncherInfo(assemblyName, directory, cpuKind)
}

val DEBUGGER_WORKER_LAUNCHER = BundledAssemblyLauncher("JetBrains.Debugger.Worker")
val PROCESS_ENUMERATOR_LAUNCHER = BundledAssemblyLauncher("JetBrains.ProcessEnumerator.Worker")
