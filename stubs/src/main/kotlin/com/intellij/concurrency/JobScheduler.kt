// Stand-in for the platform's shared scheduler: a JDK scheduled executor with daemon threads.
package com.intellij.concurrency

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object JobScheduler {
  private val executor: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(2) { r -> Thread(r, "JobScheduler").apply { isDaemon = true } }
  }

  @JvmStatic fun getScheduler(): ScheduledExecutorService = executor
}
