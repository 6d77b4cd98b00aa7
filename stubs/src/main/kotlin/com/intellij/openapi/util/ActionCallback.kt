// Stand-in for the platform's action callback: done or rejected once.
package com.intellij.openapi.util

open class ActionCallback {
  enum class State { PENDING, DONE, REJECTED }
  @Volatile var state: State = State.PENDING
    private set

  val isDone: Boolean get() = state == State.DONE

  fun setDone(): ActionCallback = also { finish(State.DONE) }
  fun setRejected(): ActionCallback = also { finish(State.REJECTED) }

  @Synchronized private fun finish(s: State) {
    if (state == State.PENDING) state = s
  }

  companion object {
    @JvmField val DONE: ActionCallback = ActionCallback().setDone()
    @JvmField val REJECTED: ActionCallback = ActionCallback().setRejected()
  }
}
