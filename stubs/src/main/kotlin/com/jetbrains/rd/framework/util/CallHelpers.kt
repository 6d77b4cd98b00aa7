// Stand-in for the protocol framework's coroutine helpers on calls and properties.
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.util.threading.coroutines.nextTrueValue as coroutinesNextTrueValue
import com.jetbrains.rd.util.threading.coroutines.nextNotNullValue as coroutinesNextNotNullValue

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

/** Waits until the property holds true (at once when it already does). */
suspend fun com.jetbrains.rd.util.reactive.IOptPropertyView<Boolean>.nextTrueValue() = coroutinesNextTrueValue()

/** Waits until the property holds a value (at once when it already does) and answers it. */
suspend fun <T : Any> com.jetbrains.rd.util.reactive.IOptPropertyView<T>.nextNotNullValue(): T = coroutinesNextNotNullValue()

/** Waits until the property is true (at once when it already is). */
suspend fun IPropertyView<Boolean>.nextTrueValue() = coroutinesNextTrueValue()
