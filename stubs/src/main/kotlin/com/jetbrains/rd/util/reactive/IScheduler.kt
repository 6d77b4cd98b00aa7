// Stand-in for the protocol framework's schedulers: where handlers and queued actions run.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  val isActive: Boolean
  fun queue(action: () -> Unit)
  fun invokeOrQueue(action: () -> Unit) { if (isActive) action() else queue(action) }
}
