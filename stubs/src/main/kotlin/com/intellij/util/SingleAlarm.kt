// Stand-in for the platform's single alarm: a task run once after a delay, the delay starting over on each request.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class SingleAlarm private constructor(private val delayMillis: Int, parent: Disposable, private val task: () -> Unit, private val onEdt: Boolean) {
  private var scheduled: ScheduledFuture<*>? = null
  @Volatile private var disposed = false

  init {
    Disposer.register(parent, Disposable { disposed = true; cancel() })
  }

  /** Cancels a pending run and schedules one after the delay. */
  @Synchronized
  fun cancelAndRequest() {
    if (disposed) return
    scheduled?.cancel(false)
    scheduled = scheduler.schedule({ if (!disposed) { if (onEdt) SwingUtilities.invokeLater { task() } else task() } }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  @Synchronized
  fun cancel() {
    scheduled?.cancel(false)
    scheduled = null
  }

  val isEmpty: Boolean @Synchronized get() = scheduled?.isDone ?: true

  companion object {
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "SingleAlarm").also { it.isDaemon = true } }

    @JvmStatic fun singleEdtAlarm(delay: Int, parentDisposable: Disposable, task: () -> Unit): SingleAlarm = SingleAlarm(delay, parentDisposable, task, true)
  }
}
