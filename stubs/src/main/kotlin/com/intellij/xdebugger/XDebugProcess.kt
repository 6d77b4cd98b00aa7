// Stand-in for the platform's debug process: the session it belongs to and what a session asks of it.
package com.intellij.xdebugger

import com.intellij.xdebugger.mixedMode.XMixedModeDebugProcessExtension

abstract class XDebugProcess(val session: XDebugSession) {
  /** The mixed-mode side this process plays, if any. */
  open val mixedModeDebugProcessExtension: XMixedModeDebugProcessExtension? get() = null

  open fun sessionInitialized() {}

  /** What smart step into offers on the current line; null when the debugger has none. */
  open val smartStepIntoHandler: com.intellij.xdebugger.stepping.XSmartStepIntoHandler<*>? get() = null

  /** The handler of the debugged process; a process without one of its own gets a default handler. */
  protected open fun doGetProcessHandler(): com.intellij.execution.process.ProcessHandler? = null
  private val defaultProcessHandler by lazy { DefaultDebugProcessHandler() }
  val processHandler: com.intellij.execution.process.ProcessHandler get() = doGetProcessHandler() ?: defaultProcessHandler
  open fun startPausing() {}
  /** The user resumes the session suspended at [context]. */
  open fun resume(context: com.intellij.xdebugger.frame.XSuspendContext?) {}
  /** The user steps into from [context]. */
  open fun startStepInto(context: com.intellij.xdebugger.frame.XSuspendContext?) {}
  open fun stop() {}
}
