// Stand-in for the protocol framework's synchronous scheduler: runs each action at once on the calling thread.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.IScheduler

object SynchronousScheduler : IScheduler {
  override val isActive: Boolean get() = true
  override fun queue(action: () -> Unit) = action()
}
