// Stand-in for the platform's merging update queue: updates queued within a time span are merged and run once.
package com.intellij.util.ui.update

import java.util.Timer
import java.util.TimerTask
import javax.swing.JComponent
import javax.swing.SwingUtilities

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
}

open class MergingUpdateQueue(val name: String, private var mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?) {
  private val pending = ArrayList<Update>()
  private val timer = Timer(name, true)
  private var scheduled = false

  fun setMergingTimeSpan(timeSpan: Int) { mergingTimeSpan = timeSpan }

  @Synchronized fun queue(update: Update) {
    if (pending.any { it.canEat(update) || it.identity == update.identity }) return
    pending.removeAll { update.canEat(it) }
    pending += update
    if (!scheduled) {
      scheduled = true
      timer.schedule(object : TimerTask() { override fun run() = flush() }, mergingTimeSpan.toLong().coerceAtLeast(0))
    }
  }

  fun flush() {
    val updates = synchronized(this) { scheduled = false; pending.toList().also { pending.clear() } }
    if (updates.isNotEmpty()) SwingUtilities.invokeLater { updates.forEach { it.run() } }
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent? = null
  }
}
