/*
 * Keeps one application-level switch for whether the restart dialog should be shown, read and
 * changed through the service instance from getInstance.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.platform.util.idea.LifetimedService

@Service(Service.Level.APP)
class RestartOnUiChangeManager : LifetimedService() {
  /**
   * Stays true until setShowRestartDialog sets it otherwise.
   */
  private var showRestartDialog: Boolean = true

  fun getShowRestartDialogOption(): Boolean = showRestartDialog

  fun setShowRestartDialog(shouldRestart: Boolean) {
    showRestartDialog = shouldRestart
  }

  companion object {
    fun getInstance(): RestartOnUiChangeManager = service<RestartOnUiChangeManager>()
  }
}
