package com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers

import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost

abstract class RemoteMacAgent(val hostName: String, protected val connectionHost: IOSConnectionSessionHost) {
    abstract fun tryConnect(): Boolean

    abstract fun canBeDisconnected(): Boolean

    abstract val description: String

    abstract val isActive: Boolean
}
