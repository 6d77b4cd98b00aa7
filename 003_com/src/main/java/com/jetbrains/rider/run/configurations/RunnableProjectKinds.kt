package com.jetbrains.rider.run.configurations

import com.jetbrains.rider.model.RunnableProjectKind

object RunnableProjectKinds {
    @JvmField val None = RunnableProjectKind("None")
    @JvmField val Unloaded = RunnableProjectKind("Unloaded")
    @JvmField val Console = RunnableProjectKind("Console")
    @JvmField val DotNetCore = RunnableProjectKind("DotNetCore")
    @JvmField val Executable = RunnableProjectKind("Executable")
    @JvmField val LaunchSettings = RunnableProjectKind("LaunchSettings")
    @JvmField val XamarinIOS = RunnableProjectKind("XamarinIOS")
    @JvmField val XamarinMacOS = RunnableProjectKind("XamarinMacOS")
    @JvmField val XamarinWatchOS = RunnableProjectKind("XamarinWatchOS")
    @JvmField val MAUI = RunnableProjectKind("MAUI")
    @JvmField val Uwp = RunnableProjectKind("Uwp")
}
