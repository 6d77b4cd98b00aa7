package com.jetbrains.rider.debugger.targets

import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.util.OSKind

class BundledAssemblyLauncher(val assemblyName: String) {
    fun getLauncher(cpuKind: CPUKind): BundledAssemblyLauncherInfo =
        BundledAssemblyLauncherInfo(assemblyName, PathInfo(RiderEnvironment.bundledBinDir.path, OSKind.current()), cpuKind)

    fun getLauncher(directory: PathInfo, cpuKind: CPUKind): BundledAssemblyLauncherInfo =
        BundledAssemblyLauncherInfo(assemblyName, directory, cpuKind)
}

val DEBUGGER_WORKER_LAUNCHER = BundledAssemblyLauncher("JetBrains.Debugger.Worker")
val PROCESS_ENUMERATOR_LAUNCHER = BundledAssemblyLauncher("JetBrains.ProcessEnumerator.Worker")
