// Stand-in for the platform's shared executors: JDK thread pools of daemon threads.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "AppExecutor").apply { isDaemon = true } }
  private val scheduled: ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor { Thread(it, "AppScheduledExecutor").apply { isDaemon = true } }

  @JvmStatic fun getAppExecutorService(): ExecutorService = executor
  @JvmStatic fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
