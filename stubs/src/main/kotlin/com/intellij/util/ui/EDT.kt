// Stand-in for the platform's event-dispatch-thread checks.
package com.intellij.util.ui

import javax.swing.SwingUtilities

object EDT {
  @JvmStatic fun isCurrentThreadEdt(): Boolean = SwingUtilities.isEventDispatchThread()
}
