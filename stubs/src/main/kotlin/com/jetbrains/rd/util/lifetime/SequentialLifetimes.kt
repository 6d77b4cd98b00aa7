// Stand-in for the protocol framework's sequential lifetimes: each new lifetime ends the one before.
package com.jetbrains.rd.util.lifetime

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  val isTerminated: Boolean get() = current?.isAlive != true

  /** Ends the current lifetime and starts a new one nested in the parent. */
  @Synchronized
  fun next(): LifetimeDefinition {
    current?.terminate()
    return parent.createNested().also { current = it }
  }

  @Synchronized
  fun terminateCurrent() {
    current?.terminate()
    current = null
  }
}

val Lifetime.isAlive: Boolean get() = status == LifetimeStatus.Alive

val Lifetime.isNotAlive: Boolean get() = status != LifetimeStatus.Alive
