package com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution

import com.jetbrains.rider.debugger.DotNetStackFrame

sealed interface ExecutionInfo

/** A frame of the debugged thread; [asyncFrame] when it stands for a suspended async method. */
class FrameExecutionInfo(val frame: DotNetStackFrame, val asyncFrame: Boolean) : ExecutionInfo

/** A method known by its module and token only. */
open class SimpleExecutionInfo(val moduleMvid: String?, val methodToken: Int, val methodQualifiedName: String, val isUserCode: Boolean) : ExecutionInfo

/** A suspended async method that has no frame; [sourcePosition] is where it awaits. */
class AsyncNoFrameExecutionInfo(val sourcePosition: Any?, moduleMvid: String?, methodToken: Int, methodQualifiedName: String, isUserCode: Boolean)
  : SimpleExecutionInfo(moduleMvid, methodToken, methodQualifiedName, isUserCode)

/** A delegate that a task will run; [location] is the delegate's method. */
class AsyncDelegateExecutionInfo(val location: Any?, moduleMvid: String?, methodToken: Int, methodQualifiedName: String, isUserCode: Boolean)
  : SimpleExecutionInfo(moduleMvid, methodToken, methodQualifiedName, isUserCode)
