package com.jetbrains.rider.run.configurations

/** A run configuration that may run its process in a console window of its own. */
interface ExternalConsoleAwareConfiguration {
  val useExternalConsole: Boolean
}
