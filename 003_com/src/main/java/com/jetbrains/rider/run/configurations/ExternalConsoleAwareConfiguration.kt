package com.jetbrains.rider.run.configurations

interface ExternalConsoleAwareConfiguration {
    val useExternalConsole: Boolean
}
