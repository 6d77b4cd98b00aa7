// Stand-in for the platform's semaphore whose waiting queue is bounded: with DROP_OLDEST, a new waiter
// beyond the limit cancels the oldest one waiting.
package com.intellij.platform.util.coroutines.sync

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.sync.Semaphore
import java.util.ArrayDeque

class OverflowSemaphore(private val permits: Int = 1, private val overflow: BufferOverflow = BufferOverflow.SUSPEND) {
  private val semaphore = Semaphore(permits)
  private val waiting = ArrayDeque<CompletableDeferred<Unit>>()

  /** Runs [action] holding a permit; a waiter dropped by the overflow policy is cancelled instead. */
  suspend fun <T> withPermit(action: suspend () -> T): T {
    if (overflow == BufferOverflow.DROP_OLDEST) {
      val ticket = CompletableDeferred<Unit>()
      synchronized(waiting) {
        if (semaphore.availablePermits == 0 && waiting.size >= permits) waiting.pollFirst()?.cancel(CancellationException("dropped by a newer task"))
        waiting.addLast(ticket)
      }
      try {
        semaphore.acquire()
      }
      finally {
        synchronized(waiting) { waiting.remove(ticket) }
      }
      try {
        if (ticket.isCancelled) throw CancellationException("dropped by a newer task")
        return action()
      }
      finally {
        semaphore.release()
      }
    }
    semaphore.acquire()
    try { return action() } finally { semaphore.release() }
  }
}
