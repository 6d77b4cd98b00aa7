// Stand-in for the platform's start-up facts: this host starts afresh each run, so every start is the initial one.
package com.intellij.platform.ide.bootstrap

import kotlinx.coroutines.CompletableDeferred

object StartupUtil {
  @JvmField val isInitialStart: CompletableDeferred<Boolean> = CompletableDeferred(true)
}
