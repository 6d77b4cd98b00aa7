/*
 * Stands for this machine in the agent list. Connecting switches the host to its local session,
 * and it counts as active only while the active connection is a local session handler. It can
 * never be disconnected.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers

import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSLocalSessionHandler

class RemoteMacLocalAgent(connectionHost: IOSConnectionSessionHost): RemoteMacAgent(IOSConnectionSessionHost.localMachineName, connectionHost) {
    override fun canBeDisconnected(): Boolean = false

    override fun tryConnect() = connectionHost.setActiveLocalSession()

    override val description: String
        get() = ""

    override val isActive: Boolean
        get() = connectionHost.activeConnection.value is IOSLocalSessionHandler
}
