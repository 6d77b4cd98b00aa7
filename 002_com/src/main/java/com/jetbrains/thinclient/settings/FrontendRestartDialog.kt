package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.thinclient.connection.FeatureFlags
import com.jetbrains.thinclient.getFrontendAppSessionOrNull
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper

private val logger = logger<FrontendRestartDialog>()

/**
 * [RestartDialog] for the frontend. Shows the regular restart dialog when the flag asks for it,
 * otherwise requests a backend restart over the protocol of the frontend app session.
 */
class FrontendRestartDialog : RestartDialog {
  override fun showRestartRequired() {
    if (FeatureFlags.project.restartDialogOnUiChange) {
      RestartDialogImpl.showRestartRequired()
    } else {
      val clientAppSession = getFrontendAppSessionOrNull()
      if (clientAppSession == null) {
        // Without a session there is no protocol to reach the backend; fall back to the regular dialog
        logger.error("")
        RestartDialogImpl.showRestartRequired()
        return
      }

      ThinClientPluginSyncProtocolHelper.requestBackendRestart(
          clientAppSession.getProtocol(), true)
    }
  }
}
