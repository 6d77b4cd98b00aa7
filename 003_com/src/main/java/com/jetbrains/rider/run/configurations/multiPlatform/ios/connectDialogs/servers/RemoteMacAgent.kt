package com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers

import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConnectionSessionHost

/** A Mac that can deploy Apple-platform apps, as listed in the Mac agents dialog. */
abstract class RemoteMacAgent(val hostName: String, protected val connectionHost: IOSConnectionSessionHost) {
  /** Makes this agent the active connection; false when it cannot be reached. */
  abstract fun tryConnect(): Boolean

  abstract fun canBeDisconnected(): Boolean

  abstract val description: String

  /** Whether this agent is the active connection. */
  abstract val isActive: Boolean
}
