// Stand-in for the protocol framework's suspending waits for true values and scoped lifetimes.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

private suspend fun ISource<Boolean>.firstTrue(): Unit = suspendCancellableCoroutine { cont ->
  val lifetime = LifetimeDefinition()
  cont.invokeOnCancellation { lifetime.terminate() }
  advise(lifetime) { value ->
    if (value && lifetime.isAlive) {
      lifetime.terminate()
      cont.resume(Unit)
    }
  }
}

/** Returns once the property is true (at once when it is). */
suspend fun IPropertyView<Boolean>.nextTrueValue() { if (!value) firstTrue() }

suspend fun IOptPropertyView<Boolean>.nextTrueValue() { if (valueOrNull != true) firstTrue() }

/** Completes once the property is true; cancelled when [lifetime] ends first. */
fun IPropertyView<Boolean>.nextTrueValueAsync(lifetime: Lifetime): Deferred<Boolean> {
  val result = CompletableDeferred<Boolean>()
  val nested = lifetime.createNested()
  nested.onTermination { if (!result.isCompleted) result.cancel() }
  advise(nested) { value ->
    if (value && !result.isCompleted) {
      result.complete(true)
      nested.terminate()
    }
  }
  return result
}

/** Runs [block] with a lifetime that ends when the block returns or fails. */
suspend fun <T> withLifetime(block: suspend (LifetimeDefinition) -> T): T {
  val definition = LifetimeDefinition()
  try {
    return block(definition)
  }
  finally {
    definition.terminate()
  }
}
