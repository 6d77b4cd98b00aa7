/*
 * Agent for a host name typed or listed in the connect dialog, which may turn out to be this
 * machine. A background task fills in a description, and the description getter returns an empty
 * string until that task finishes. The first call to tryConnect, isActive or canBeDisconnected
 * decides whether the name resolves to a local address. Local hosts are then handled through the
 * local session, and other hosts are matched against the active remote session's host name. Name
 * lookup failures become null in resolveAddress and end as an empty description or a non-local
 * result.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers

import com.intellij.util.application
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSLocalSessionHandler
import java.net.InetAddress
import java.net.NetworkInterface

class RemoteMacRemoteAgent(hostName: String, connectionHost: IOSConnectionSessionHost): RemoteMacAgent(hostName, connectionHost) {

    private var agentDescription: String? = null
    private val isLocalMachine: Lazy<Boolean>

    init {
        // The name lookup can block, so it runs on a pooled thread instead of the constructor's
        // caller.
        application.executeOnPooledThread { updateDescription(hostName) }
        // Lazy, so the lookup runs once on first use, on whichever thread asks first.
        isLocalMachine = lazy { checkLocalAddress() }
    }

    override fun tryConnect(): Boolean {
        if (isLocalMachine.value)
        return connectionHost.setActiveLocalSession()
            return connectionHost.trySetActiveRemoteSession(hostName)
    }

    override val description: String
        get() = agentDescription ?: ""

    override val isActive: Boolean
        get() {
            if (isLocalMachine.value)
                return connectionHost.activeConnection.value is IOSLocalSessionHandler
            // With no active session the name is empty, so a non-empty host name does not match.
            val activeHostName = connectionHost.activeSessionHandler?.hostName ?: ""
            return hostName == activeHostName
        }

    override fun canBeDisconnected(): Boolean = !isLocalMachine.value

    private fun resolveAddress(): InetAddress? {
        try {
            return InetAddress.getByName(hostName)
        }
        catch (e: Exception) {
            // Just return null
            return null
        }
    }

    private fun updateDescription(hostOrIp: String) {
        try {
            val address = resolveAddress()
            // The description shows the other form of the address. Input shaped like "a.b.c.d"
            // gets the resolved host name, and any other input gets the numeric address. If
            // resolution fails, it becomes an empty string.
            agentDescription = when (hostOrIp.matches("\\d+.\\d+.\\d+.\\d+".toRegex())) {
                true -> address?.hostName
                else -> address?.hostAddress
            } ?: ""
        }
        catch (e: Throwable) {
            agentDescription = ""
        }
    }

    private fun checkLocalAddress(): Boolean {
        try {
            val address = resolveAddress() ?: return false
            // Wildcard and loopback addresses count as local without any further check. Any other
            // address counts as local only if one of this machine's network interfaces owns it.
            if (address.isAnyLocalAddress || address.isLoopbackAddress)
                return true
            return NetworkInterface.getByInetAddress(address) != null
        }
        catch (e: Throwable) {
            return false
        }
    }
}
