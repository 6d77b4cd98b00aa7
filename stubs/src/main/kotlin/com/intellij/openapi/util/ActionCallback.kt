// Stand-in for the platform's action callback: done or rejected once, with handlers for either.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

open class ActionCallback {
  enum class State { PENDING, DONE, REJECTED }
  @Volatile var state: State = State.PENDING
    private set
  private val onDone = CopyOnWriteArrayList<Runnable>()
  private val onRejected = CopyOnWriteArrayList<Runnable>()

  val isDone: Boolean get() = state == State.DONE
  val isRejected: Boolean get() = state == State.REJECTED
  val isProcessed: Boolean get() = state != State.PENDING

  fun setDone(): ActionCallback = also { if (finish(State.DONE)) onDone.forEach(Runnable::run) }
  fun setRejected(): ActionCallback = also { if (finish(State.REJECTED)) onRejected.forEach(Runnable::run) }

  @Synchronized private fun finish(s: State): Boolean {
    if (state != State.PENDING) return false
    state = s
    return true
  }

  fun doWhenDone(runnable: Runnable): ActionCallback = also { if (isDone) runnable.run() else onDone += runnable }
  fun doWhenRejected(runnable: Runnable): ActionCallback = also { if (isRejected) runnable.run() else onRejected += runnable }
  fun doWhenProcessed(runnable: Runnable): ActionCallback = doWhenDone(runnable).doWhenRejected(runnable)

  companion object {
    @JvmField val DONE: ActionCallback = ActionCallback().setDone()
    @JvmField val REJECTED: ActionCallback = ActionCallback().setRejected()
  }
}
