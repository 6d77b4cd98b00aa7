// Stand-in for the protocol framework's suspending waits for a property's next value.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

private suspend fun <T : Any> ISource<T?>.firstNotNull(): T = suspendCancellableCoroutine { cont ->
  val lifetime = LifetimeDefinition()
  cont.invokeOnCancellation { lifetime.terminate() }
  advise(lifetime) { value ->
    if (value != null && lifetime.isAlive) {
      lifetime.terminate()
      cont.resume(value)
    }
  }
}

/** The current value if set, else the first value set later. */
suspend fun <T : Any> IOptPropertyView<T>.nextNotNullValue(): T = valueOrNull ?: firstNotNull()

suspend fun <T : Any> IPropertyView<T?>.nextNotNullValue(): T = value ?: firstNotNull()
