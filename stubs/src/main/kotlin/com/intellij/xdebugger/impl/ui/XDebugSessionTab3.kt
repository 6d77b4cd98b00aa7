// Stand-in for the platform's debug session tab: the threads and frames view it shows.
package com.intellij.xdebugger.impl.ui

import com.intellij.xdebugger.impl.frame.XDebugView

open class XDebugSessionTab3 {
  var threadFramesView: XDebugView? = null
}
