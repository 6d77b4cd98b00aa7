// Stand-in for the protocol framework's background scheduler: one daemon thread per scheduler, stopped when its lifetime ends.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors

fun createBackgroundScheduler(lifetime: Lifetime, name: String): IScheduler {
  val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).apply { isDaemon = true } }
  lifetime.onTermination { executor.shutdown() }
  return object : IScheduler {
    @Volatile private var current: Thread? = null
    override val isActive: Boolean get() = Thread.currentThread() == current
    override fun queue(action: () -> Unit) {
      executor.execute { current = Thread.currentThread(); action() }
    }
  }
}
