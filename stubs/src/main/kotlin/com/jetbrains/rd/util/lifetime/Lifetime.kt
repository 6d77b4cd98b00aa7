// Stand-in for the protocol framework's lifetimes: a nestable scope whose end runs the actions registered on it.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.CopyOnWriteArrayList

enum class LifetimeStatus { Alive, Terminating, Terminated }

open class Lifetime internal constructor(internal val eternal: Boolean) {
  private val actions = CopyOnWriteArrayList<() -> Unit>()
  @Volatile var status: LifetimeStatus = LifetimeStatus.Alive
    internal set
  val isAlive: Boolean get() = status == LifetimeStatus.Alive
  val isNotAlive: Boolean get() = !isAlive

  /** A coroutine scope that is cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> onTermination { scope.cancel() } }
  }

  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    if (!isAlive) return false
    actions += action
    return true
  }

  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  fun onTermination(closeable: AutoCloseable) = onTermination { closeable.close() }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    onTermination { nested.terminate() }
  }

  fun createNested(atomicAction: (LifetimeDefinition) -> Unit): LifetimeDefinition = createNested().also(atomicAction)

  /** Runs [opening] now and [closing] when the lifetime ends; nothing if it is no longer alive. */
  fun <T> bracketIfAlive(opening: () -> T, closing: () -> Unit): T? {
    if (!isAlive) return null
    val result = opening()
    onTermination(closing)
    return result
  }

  /** Runs [opening] now and [closing] when the lifetime ends (at once when it has ended). */
  fun <T> bracket(opening: () -> T, closing: () -> Unit): T {
    val result = opening()
    onTermination(closing)
    return result
  }

  /** Runs [action] when the lifetime is alive; null otherwise. */
  fun <T> executeIfAlive(action: () -> T): T? = if (isAlive) action() else null

  fun <T> bracketOrThrow(opening: () -> T, closing: () -> Unit): T {
    if (!isAlive) throw java.util.concurrent.CancellationException("lifetime is not alive")
    return bracketIfAlive(opening, closing) as T
  }

  internal fun runTermination() {
    if (eternal || status != LifetimeStatus.Alive) return
    status = LifetimeStatus.Terminating
    for (a in actions.reversed()) a()
    actions.clear()
    status = LifetimeStatus.Terminated
  }

  companion object {
    @JvmStatic val Eternal: Lifetime = Lifetime(true)
    /** The same lifetime as [Eternal], in the spelling some callers use. */
    @get:JvmName("eternalLifetime") val eternal: Lifetime get() = Eternal
    @JvmStatic val Terminated: Lifetime = LifetimeDefinition().also { it.terminate() }
  }
}

class LifetimeDefinition : Lifetime(false) {
  val lifetime: Lifetime get() = this
  /** A name for diagnostics. */
  var id: Any? = null
  fun terminate(supportsTerminationUnderExecuting: Boolean = false): Boolean {
    if (!isAlive) return false
    runTermination()
    return true
  }
}

val Lifetime.isEternal: Boolean get() = eternal

/** A lifetime that ends when either of the two ends. */
fun Lifetime.intersect(other: Lifetime): Lifetime {
  if (isEternal) return other
  if (other.isEternal) return this
  val def = LifetimeDefinition()
  onTermination { def.terminate() }
  other.onTermination { def.terminate() }
  return def
}

/** Runs [block] with a lifetime nested in this one that ends when the block returns. */
inline fun <T> Lifetime.usingNested(block: (LifetimeDefinition) -> T): T {
  val nested = createNested()
  try {
    return block(nested)
  }
  finally {
    nested.terminate()
  }
}
