// Stand-in for the platform's views of a debug session tab (frames, variables, threads).
package com.intellij.xdebugger.impl.frame

import com.intellij.openapi.Disposable
import javax.swing.JComponent

abstract class XDebugView : Disposable {
  abstract val mainComponent: JComponent?
  override fun dispose() {}
}
