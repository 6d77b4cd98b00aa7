// Stand-in for the client's protocol dispatcher: queues the protocol's actions on one thread of its own while its lifetime lasts.
package com.jetbrains.rdclient.protocol

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors

class RdDispatcher(lifetime: Lifetime) : IScheduler {
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "RdDispatcher").also { it.isDaemon = true } }
  @Volatile private var thread: Thread? = null

  init {
    executor.execute { thread = Thread.currentThread() }
    lifetime.onTermination { executor.shutdown() }
  }

  override val isActive: Boolean get() = Thread.currentThread() == thread
  override fun queue(action: () -> Unit) { if (!executor.isShutdown) executor.execute(action) }

  /** Lets other threads use the protocol while [lifetime] lasts; this dispatcher takes actions from any thread, so there is nothing to allow. */
  fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime) {}
}
