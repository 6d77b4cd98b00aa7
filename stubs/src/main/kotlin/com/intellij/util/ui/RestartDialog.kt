// Stand-in for the platform's restart dialog: asks to restart after a change that needs one; without a screen it tells the log.
package com.intellij.util.ui

import com.intellij.openapi.diagnostic.Logger

interface RestartDialog {
  fun showRestartRequired()
}

object RestartDialogImpl {
  /** How many times the dialog was asked for. */
  @Volatile var shown: Int = 0
    private set

  @JvmStatic fun showRestartRequired() {
    shown++
    Logger.getInstance(RestartDialog::class.java).info("a restart is required for the change to take effect")
  }
}
