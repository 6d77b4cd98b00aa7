// Stand-in for the platform's thread assertions: the event dispatch thread is required where the code says so.
package com.intellij.util.concurrency

import javax.swing.SwingUtilities

object ThreadingAssertions {
  @JvmStatic fun assertEventDispatchThread() {
    if (!SwingUtilities.isEventDispatchThread()) throw IllegalStateException("Access is allowed from the event dispatch thread only; current thread: ${Thread.currentThread().name}")
  }

  @JvmStatic fun assertBackgroundThread() {
    if (SwingUtilities.isEventDispatchThread()) throw IllegalStateException("Access from the event dispatch thread is not allowed")
  }
}
