// Stand-in for the protocol framework's suspending wait for a property value that a condition accepts.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlinx.coroutines.CompletableDeferred

/** Suspends until the property holds a value that [condition] accepts, and returns it. */
suspend fun <T> IPropertyView<T>.nextValue(condition: (T) -> Boolean): T {
  val result = CompletableDeferred<T>()
  val lifetime = LifetimeDefinition()
  try {
    advise(lifetime) { if (condition(it)) result.complete(it) }
    return result.await()
  } finally {
    lifetime.terminate()
  }
}
