// Stand-in for the native debugger platform's frames, execution stacks and suspend contexts built from the driver's stops.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import java.util.concurrent.CompletableFuture

open class CidrStackFrame(val process: CidrDebugProcess, val thread: LLThread, val frame: LLFrame, val returnValue: LLValue? = null) : XStackFrame() {
  val frameIndex: Int get() = frame.index
  override fun toString(): String = frame.toString()
}

open class CidrExecutionStack(
  val process: CidrDebugProcess,
  val thread: LLThread,
  val frame: LLFrame?,
  val isCurrent: Boolean,
  val cause: CidrSuspensionCause?,
  val returnValue: LLValue?,
) : XExecutionStack(thread.name ?: "Thread ${thread.id}") {
  override val topFrame: CidrStackFrame? by lazy { frame?.let { createStackFrame(it) } }

  protected open fun createStackFrame(frame: LLFrame): CidrStackFrame = CidrStackFrame(process, thread, frame, returnValue)
}

open class CidrSuspendContext(val process: CidrDebugProcess, val stopPlace: DebuggerDriver.StopPlace, val cause: CidrSuspensionCause?) : XSuspendContext() {
  val currentExecutionStack: CidrExecutionStack =
    process.newExecutionStack(stopPlace.thread, stopPlace.frame, true, cause, stopPlace.returnValue)

  override val activeExecutionStack: XExecutionStack get() = currentExecutionStack
}

object CidrSwitchThreadOnSuspendUtil {
  /** The suspend context for a stop that should show the stopped thread. */
  @JvmStatic
  fun createSuspendContext(process: CidrDebugProcess, stopPlace: DebuggerDriver.StopPlace, cause: CidrSuspensionCause): CompletableFuture<XSuspendContext> =
    CompletableFuture.completedFuture(CidrSuspendContext(process, stopPlace, cause))
}
