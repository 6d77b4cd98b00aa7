package com.jetbrains.rider

data class BundledAssemblyLauncherInfo(val assemblyName: String, val directory: PathInfo, val cpuKind: CPUKind)
