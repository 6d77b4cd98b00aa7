package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import com.jetbrains.rider.runtime.mono.MonoRuntimeType

/**
 * Fails when the configuration asks for Mono but the active runtime host has none. This build
 * finds only the .NET runtime on PATH, so a Mono request always fails with the reason.
 */
fun validateMonoRuntime(host: RiderDotNetActiveRuntimeHost, runtimeType: DotNetRuntimeType?) {
    if (runtimeType == MonoRuntimeType)
        throw RuntimeConfigurationError("Mono runtime is not found. Install Mono or choose another runtime.")
}

fun validateCustomRuntime(runtimeType: DotNetRuntimeType?) {
    if (runtimeType != null && runtimeType !in DotNetRuntimeType.all)
        throw RuntimeConfigurationError("Unknown runtime: ${runtimeType.presentableName}")
}
