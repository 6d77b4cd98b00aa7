// Stand-in for the platform's suspending subscriptions: each value is handled in a coroutine on the UI thread, under the client id of the subscriber.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <T> ISource<T>.adviseSuspendPreserveClientId(lifetime: Lifetime, handler: suspend (T) -> Unit) {
  val clientId = ClientId.current
  advise(lifetime) { value ->
    lifetime.coroutineScope.launch(Dispatchers.EDT + clientId.asContextElement(), CoroutineStart.UNDISPATCHED) { handler(value) }
  }
}
