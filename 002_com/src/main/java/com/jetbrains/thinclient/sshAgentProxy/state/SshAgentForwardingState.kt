package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.SshAgentForwardingSettingsListener

class AuthDialogState(
  val connectionParams: ConnectionParams = ConnectionParams(),
  var provideAccessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest,
) {
  val accessType: ProvideAccessType get() = provideAccessType
}

@Service(Service.Level.APP)
class SshAgentForwardingSettings {
  var forwardingEnabled: Boolean = false
    set(value) {
      field = value
      ApplicationManager.getApplication().messageBus.syncPublisher(SshAgentForwardingSettingsListener.TOPIC).forwardingChanged(value)
    }
  var lastDialogAuthState: AuthDialogState? = null
  var currentSessionParams: ConnectionParams? = null
  val connectionParams: ConnectionParams? get() = currentSessionParams

  companion object {
    fun getInstance(): SshAgentForwardingSettings = service<SshAgentForwardingSettings>()
  }
}
