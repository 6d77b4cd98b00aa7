package com.jetbrains.thinclient.pluginsSync

import com.intellij.openapi.extensions.PluginId
import com.jetbrains.codeWithMe.model.pluginSyncModel
import com.jetbrains.rd.framework.IProtocol

object ThinClientPluginSyncProtocolHelper {
  fun requestBackendRestart(protocol: IProtocol, askUser: Boolean) {
    protocol.pluginSyncModel.restartBackend.fire(askUser)
  }

  fun isPluginEnabled(protocol: IProtocol, id: PluginId): Boolean = id.idString in protocol.pluginSyncModel.enabledPlugins.value
}
