// Stand-in for the platform's application life-cycle listener and the result of a command line handed to a running instance.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}
  fun appStarted() {}

  companion object {
    @JvmField val TOPIC: Topic<AppLifecycleListener> = Topic(AppLifecycleListener::class.java)
  }
}

class CliResult(val exitCode: Int, val message: String?) {
  override fun toString(): String = "CliResult($exitCode, $message)"

  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}
