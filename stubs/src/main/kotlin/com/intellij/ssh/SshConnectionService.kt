// Stand-in for the platform's SSH service: sessions on this machine (LocalSshSession), and the factory of a connector to the local ssh-agent, none unless a run sets one.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.Connector
import java.util.function.Supplier

open class SshConnectionService {
  /** Makes a connector to the local agent and names it; answers null when no agent is reachable. */
  @Volatile var agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier { null }

  /** Opens a session on the machine; the stand-in reaches this machine only (localhost, its name or one of its addresses). */
  fun connect(credentials: com.intellij.remote.RemoteCredentials): SshSession {
    val address = try { java.net.InetAddress.getByName(credentials.host) } catch (e: java.net.UnknownHostException) { throw java.io.IOException("Unknown host ${credentials.host}", e) }
    if (!address.isLoopbackAddress && java.net.NetworkInterface.getByInetAddress(address) == null)
      throw java.io.IOException("No SSH connection to ${credentials.host}:${credentials.port}: the stand-in SSH service reaches this machine only")
    return LocalSshSession()
  }

  companion object {
    private val instance = SshConnectionService()
    @JvmStatic fun getInstance(): SshConnectionService = instance
  }
}
