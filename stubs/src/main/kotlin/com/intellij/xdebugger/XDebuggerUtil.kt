// Stand-in for the platform's debugger helpers: the breakpoint types that plugin.xml registers (xdebugger.breakpointType).
package com.intellij.xdebugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.breakpoints.XBreakpointType

open class XDebuggerUtil {
  /** The registered breakpoint type of class [cls], or null when none is registered. */
  fun <T : XBreakpointType<*, *>> findBreakpointType(cls: Class<T>): T? =
    BREAKPOINT_TYPE_EP.extensionList.filterIsInstance(cls).firstOrNull()

  companion object {
    val BREAKPOINT_TYPE_EP = ExtensionPointName<XBreakpointType<*, *>>("com.intellij.xdebugger.breakpointType")
    private val instance = XDebuggerUtil()
    @JvmStatic fun getInstance(): XDebuggerUtil = instance
  }
}
