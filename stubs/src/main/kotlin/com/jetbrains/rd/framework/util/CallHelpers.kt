// Stand-in for the protocol framework's coroutine helpers on calls and properties.
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Answers the call with a suspending handler (run to completion for each request). */
fun <TReq, TRes> RdCall<TReq, TRes>.setSuspend(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?,
                                               handler: suspend (Lifetime, TReq) -> TRes) {
  set { lifetime, request -> runBlocking { handler(lifetime, request) } }
}

/** The property's first value (the current one included) that [condition] accepts while [lifetime] lasts. */
suspend fun <T> IPropertyView<T>.nextValue(lifetime: Lifetime, condition: (T) -> Boolean): T = suspendCancellableCoroutine { cont ->
  val nested: LifetimeDefinition = lifetime.createNested()
  cont.invokeOnCancellation { nested.terminate() }
  advise(nested) { value ->
    if (nested.isAlive && condition(value)) {
      nested.terminate()
      cont.resume(value)
    }
  }
}
