/*
 * Keeps the worker's active thread in step with the debugger UI. Each frame change in the session
 * pushes the selected .NET thread id into the current execution context.
 */
package com.jetbrains.rider.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.impl.mixedmode.XMixedModeExecutionStack
import com.intellij.xdebugger.impl.util.adviseOnFrameChanged
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy

fun DotNetDebuggerSessionModel.updateActiveThreadOnFrameChanged(session: XDebugSession) =
    session.adviseOnFrameChanged { stack, frame ->
        onFrameChanged(session, this, stack, frame)
    }

private fun onFrameChanged(
    session: XDebugSession,
    model: DotNetDebuggerSessionModel,
    stack: XExecutionStack,
    @Suppress("UNUSED_PARAMETER") frame: XStackFrame,
) {
    // In mixed mode the combined stack is unwrapped to its high-level stack before the .NET type
    // check.
    val activeStack = if (session.isMixedMode && stack is XMixedModeExecutionStack) stack.highLevelExecutionStack else stack
    if (activeStack !is DotNetExecutionStack) return
    // Returns quietly when the suspend context is null or is not an ExecutionContextProxy.
    val executionContext = model.suspendContext.value as? ExecutionContextProxy ?: return
    executionContext.activeThread.set(activeStack.threadProxy.threadId)
}
