package com.jetbrains.rider.run

import com.intellij.util.messages.Topic

/** Told on the project's message bus each time the auto-attach server has attached the debugger to a child process. */
interface AutoAttachDebuggerListener {
  fun processAttached()

  companion object {
    @JvmField val TOPIC: Topic<AutoAttachDebuggerListener> = Topic("AutoAttachDebuggerListener", AutoAttachDebuggerListener::class.java)
  }
}
