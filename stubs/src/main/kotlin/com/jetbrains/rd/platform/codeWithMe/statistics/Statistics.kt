// Stand-in for the protocol platform's usage statistics: nothing is recorded.
package com.jetbrains.rd.platform.codeWithMe.statistics

object CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    @JvmStatic fun onReconnectionSucceeded(connectionType: Any?, success: Boolean, transportName: String?, pingDirect: Int, pingUiThread: Int, durationMs: Long) {}
  }
}
