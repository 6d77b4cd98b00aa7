// Stand-in for the platform's debugger frames, execution stacks and suspend contexts.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XSourcePosition

open class XStackFrame {
  open val sourcePosition: XSourcePosition? get() = null
}

abstract class XExecutionStack(val displayName: String) {
  abstract val topFrame: XStackFrame?
}

abstract class XSuspendContext {
  open val activeExecutionStack: XExecutionStack? get() = null
  open val executionStacks: Array<XExecutionStack> get() = listOfNotNull(activeExecutionStack).toTypedArray()
}
