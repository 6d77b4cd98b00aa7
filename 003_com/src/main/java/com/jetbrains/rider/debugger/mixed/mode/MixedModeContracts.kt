package com.jetbrains.rider.debugger.mixed.mode

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rider.debugger.DotNetStackFrame

/** Tells whether a mixed-mode step may stop where the native side stopped (not inside code the runtime generated). */
interface MixedModeMonoCanStopHereChecker {
  suspend fun canStopHere(suspendContext: XSuspendContext, session: XDebugSession): Boolean
}

interface ReportsWhenReady {
  val ready: IPropertyView<Boolean>
}

/** Takes part in evaluations of .NET expressions: it may refuse them and is told when one starts and ends. */
interface DebuggerEvaluationDecorator {
  suspend fun canRunManagedEvaluations(session: XDebugSession, frame: DotNetStackFrame): Pair<Boolean, String?>
  fun beforeEvaluation(frame: DotNetStackFrame)
  fun afterEvaluation(session: XDebugSession)
}
