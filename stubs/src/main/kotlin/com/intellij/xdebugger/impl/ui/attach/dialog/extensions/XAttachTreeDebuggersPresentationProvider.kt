// Stand-in for the platform's attach dialog tree: the short name of a group's debuggers.
package com.intellij.xdebugger.impl.ui.attach.dialog.extensions

interface XAttachTreeDebuggersPresentationProvider {
  val debuggersShortName: String
}
