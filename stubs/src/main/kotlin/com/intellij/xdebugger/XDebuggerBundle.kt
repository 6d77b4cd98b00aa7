// Stand-in for the platform's debugger message bundle: the few texts the parts show, by key.
package com.intellij.xdebugger

import java.text.MessageFormat

object XDebuggerBundle {
  private val texts = mapOf(
    "xdebugger.attach.pid" to "Attach to process {0}",
    "xdebugger.attach.action.collectingItems" to "Collecting processes",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(texts[key] ?: key, *params)
}
