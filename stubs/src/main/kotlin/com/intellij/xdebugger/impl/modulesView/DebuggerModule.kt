// Stand-in for the platform's debugger Modules view: a loaded module and its listener.
package com.intellij.xdebugger.impl.modulesView

import java.nio.file.Path
import java.util.UUID

interface DebuggerModule {
  val name: String
  val location: Path?
  val loadOrder: Int
  val id: UUID
  fun addListener(listener: ModuleListener)
  fun removeListener(listener: ModuleListener)
}

interface ModuleListener
