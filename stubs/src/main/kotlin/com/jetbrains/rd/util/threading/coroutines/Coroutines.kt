// Stand-in for the protocol framework's coroutine helpers on lifetimes.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.async as kAsync
import kotlinx.coroutines.launch as kLaunch

fun <T> Lifetime.async(context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT,
                       block: suspend CoroutineScope.() -> T): Deferred<T> = coroutineScope.kAsync(context, start, block)

fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT,
                    block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.kLaunch(context, start, block)

/** Handles each value of the source in a coroutine on [context], for as long as [lifetime] lives. */
fun <T> com.jetbrains.rd.util.reactive.ISource<T>.adviseSuspend(lifetime: Lifetime, context: CoroutineContext,
                                                               handler: suspend CoroutineScope.(T) -> Unit) {
  advise(lifetime) { value -> lifetime.coroutineScope.kLaunch(context) { handler(value) } }
}
