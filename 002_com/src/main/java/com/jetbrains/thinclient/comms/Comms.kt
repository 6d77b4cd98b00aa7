package com.jetbrains.thinclient.comms

import com.intellij.openapi.diagnostic.logger
import java.net.URI

class ConnectionProgressWindow {
  @Volatile var target: URI? = null
    private set

  fun show(uri: URI) {
    target = uri
    logger<ConnectionProgressWindow>().info("connecting to $uri")
  }
}

class SecureWirePinHandler(private val expectedPin: String) {
  fun accept(pin: String): Boolean = expectedPin == pin
}
