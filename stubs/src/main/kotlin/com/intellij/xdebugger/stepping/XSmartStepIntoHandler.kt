// Stand-in for the platform's smart step into: a debug process lists the calls of the current line that can be stepped into, and steps into the one picked.
package com.intellij.xdebugger.stepping

import com.intellij.xdebugger.XSourcePosition

abstract class XSmartStepIntoHandler<V : XSmartStepIntoVariant> {
  abstract fun computeSmartStepVariants(position: XSourcePosition?): List<V>
  abstract fun startStepInto(variant: V)
}

/** A call that can be stepped into, as the popup shows it. */
abstract class XSmartStepIntoVariant {
  abstract val text: String
  open val description: String? get() = null
}
