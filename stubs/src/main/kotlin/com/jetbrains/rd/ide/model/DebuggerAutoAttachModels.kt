// Stand-in for the generated protocol model of the debugger's auto-attach server: child processes that
// connect to it wait until the IDE has attached a debugger and resumes them.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

/** A running auto-attach server: its session and the address child processes connect to. */
data class CreateServerResult(val sessionId: String, val connectionAddress: String)

class DebuggerAutoAttachModel {
  val createServer = RdCall<Unit, CreateServerResult>("createServer")
  val disposeServer = Signal<String>()
  /** Waits for the next process to connect to the session's server; answers its pid. */
  val awaitNewProcessConnection = RdCall<String, Long>("awaitNewProcessConnection")
  val resumeCurrentProcess = RdCall<String, Unit>("resumeCurrentProcess")
}

val Solution.debuggerAutoAttachModel: DebuggerAutoAttachModel
  get() = getOrCreateExtension(DebuggerAutoAttachModel::class.java) { DebuggerAutoAttachModel() }
