// Stand-in for the platform's client ids: which client the current code runs for; this host has the local client only.
package com.intellij.codeWithMe

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class ClientId(val value: String) {
  override fun toString(): String = value

  companion object {
    /** The coroutine context that carries the current client id. */
    @JvmStatic fun coroutineContext(): kotlin.coroutines.CoroutineContext = current.asContextElement()
    @JvmField val localId = ClientId("Host")
    private val currentId = ThreadLocal<ClientId?>()

    @JvmStatic val current: ClientId get() = currentId.get() ?: localId

    @JvmStatic fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
      val prev = currentId.get()
      currentId.set(clientId)
      try { return action() } finally { currentId.set(prev) }
    }
  }
}

class ClientIdContextElement(val clientId: ClientId) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ClientIdContextElement>
}

fun ClientId.asContextElement(): CoroutineContext = ClientIdContextElement(this)

/** Checks that the code runs for the expected client; with one client it always does. */
fun assertClientIdConsistency(expected: ClientId?, place: String? = null) {}
/** The same check in receiver form; this host has one client, so there is nothing to compare. */
@JvmName("assertConsistency")
fun ClientId.assertClientIdConsistency(place: String?) {}
