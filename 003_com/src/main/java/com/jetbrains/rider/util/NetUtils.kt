package com.jetbrains.rider.util

import java.net.InetAddress
import java.net.ServerSocket

object NetUtils {
  /** A port that is free on this machine now; [preferred] when it is free (0 takes any). */
  fun findFreePort(preferred: Int): Int {
    if (preferred > 0) {
      runCatching { ServerSocket(preferred, 0, InetAddress.getLoopbackAddress()).use { return it.localPort } }
    }
    ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { return it.localPort }
  }
}
