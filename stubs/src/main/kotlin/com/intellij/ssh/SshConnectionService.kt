// Stand-in for the platform's SSH service: the factory of a connector to the local ssh-agent, none unless a run sets one.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.Connector
import java.util.function.Supplier

open class SshConnectionService {
  /** Makes a connector to the local agent and names it; answers null when no agent is reachable. */
  @Volatile var agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier { null }

  /** What opens an SSH session to a machine; this host has no SSH client of its own, so none unless a run sets one. */
  @Volatile var connector: ((com.intellij.remote.RemoteCredentials) -> SshSession)? = null

  fun connect(credentials: com.intellij.remote.RemoteCredentials): SshSession =
    (connector ?: throw java.io.IOException("No SSH connection to ${credentials.host}:${credentials.port}: this host has no SSH client"))(credentials)

  companion object {
    private val instance = SshConnectionService()
    @JvmStatic fun getInstance(): SshConnectionService = instance
  }
}
