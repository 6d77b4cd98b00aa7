// Stand-in for the platform's toolbar implementation: the call that refreshes every toolbar at once.
package com.intellij.openapi.actionSystem.impl

object ActionToolbarImpl {
  /** How many times toolbars were asked to refresh; this host draws no toolbars of its own. */
  @Volatile var updateCount: Int = 0
    private set

  @JvmStatic fun updateAllToolbarsImmediately() { updateCount++ }
}
