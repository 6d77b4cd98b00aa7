package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Hears a frontend session start; the lifetime ends with the session's connection. */
interface ClientSessionListener {
  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {}

  companion object {
    @JvmField
    val TOPIC: Topic<ClientSessionListener> = Topic("ClientSessionListener", ClientSessionListener::class.java)
  }
}
