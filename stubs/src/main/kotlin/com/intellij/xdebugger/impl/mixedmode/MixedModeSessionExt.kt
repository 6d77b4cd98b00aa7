// Stand-in for the platform's mixed-mode session helpers in their extension forms.
package com.intellij.xdebugger.impl.mixedmode

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension

fun XDebugSession.getLowLevelProcessOrThrow(): XDebugProcess = getLowLevelProcessOrThrow(this)

fun XDebugSession.getHighLevelMixedModeExtension(): XMixedModeHighLevelDebugProcessExtension = getHighLevelMixedModeExtension(this)

fun XDebugSession.isMixedModeHighProcessReady(): Boolean = isMixedModeHighProcessReady(this)

val XDebugSession.isMixedModeHighProcessReady: Boolean
  @JvmName("isMixedModeHighProcessReadyProperty") get() = isMixedModeHighProcessReady(this)

val XDebugSession.lowLevelProcessOrThrow: XDebugProcess
  @JvmName("lowLevelProcessOrThrowProperty") get() = getLowLevelProcessOrThrow(this)

val XDebugSession.mixedModeExecutionStack: XMixedModeExecutionStack? get() = getMixedModeExecutionStack(this)

val XDebugSession.mixedModeExecutionStackOrThrow: XMixedModeExecutionStack
  get() = getMixedModeExecutionStack(this) ?: throw IllegalStateException("session is not suspended in a mixed stack")
