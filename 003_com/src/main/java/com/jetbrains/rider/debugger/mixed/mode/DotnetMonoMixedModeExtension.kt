/*
 * Connects a .NET debug process to the platform's mixed-mode contract by answering its questions
 * about stepping, stopping, thread ids and which frames and files it owns. Every member reads
 * state through the debugProcess stored by init, so init must be called first. The session, its
 * lifetime and the session model are read from that process on each access rather than cached.
 * Most queries cast the suspend context or session model to its .NET or Mono form, then make
 * suspending calls on the worker model's Mono mixed-mode extension, tied to the session lifetime.
 */
package com.jetbrains.rider.debugger.mixed.mode

import com.intellij.lang.LanguageUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import com.intellij.xdebugger.impl.mixedmode.isMixedModeHighProcessReady
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.threading.coroutines.nextNotNullValue
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetExecutionStack
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.asDotNetOrThrow
import com.jetbrains.rider.debugger.dotnetSuspendContextOrThrow
import com.jetbrains.rider.languages.fileTypes.csharp.CSharpLanguage
import com.jetbrains.rider.model.debuggerWorker.DescriptionOfNativeMethodWeStayOn
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.FrameKind
import com.jetbrains.rider.model.debuggerWorker.MonoMixedModeExtension
import com.jetbrains.rider.model.debuggerWorker.MonoMixedModeSessionExtension
import kotlinx.coroutines.Dispatchers

class DotnetMonoMixedModeExtension : XMixedModeHighLevelDebugProcessExtension {
  /**
   * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var debugProcess: DotNetDebugProcess

  private val debugSession: XDebugSession
    get() = debugProcess.session

  private val sessionLifetime get() = debugProcess.sessionLifetime

  private val sessionModel: DotNetDebuggerSessionModel get() = debugProcess.sessionProxy

  /**
   * Returns at once: the pause runs as a coroutine on the EDT under the session lifetime, so it is
   * cancelled when the session ends.
   */
  override fun pauseMixedModeSession() {
    sessionLifetime.launch(Dispatchers.EDT) {
      awaitPausedContext()
    }
  }

  fun init(debugProcess: DotNetDebugProcess) {
    this.debugProcess = debugProcess
  }

  /**
   * A non-null description from the worker for the active thread gives true; a null reply gives
   * false.
   */
  override suspend fun isStepWillBringIntoLowLevelCode(suspendContext: XSuspendContext): Boolean {
    return fetchDescriptionOfNativeMethodWeStayOn(suspendContext) != null
  }

  /**
   * Same worker lookup as isStepWillBringIntoLowLevelCode, but a null reply throws
   * IllegalStateException instead of returning null.
   */
  suspend fun getDescriptionOfNativeMethodWeStayOn(suspendContext: XSuspendContext): DescriptionOfNativeMethodWeStayOn {
    return fetchDescriptionOfNativeMethodWeStayOn(suspendContext) ?: throw IllegalStateException("No available native method we're going to step in")
  }

  /**
   * The decision comes from a project-level service, which is given the low-level context and this
   * process's session.
   */
  override suspend fun canStopHere(lowSuspendContext: XSuspendContext): Boolean {
    return debugProcess.project.service<MixedModeMonoCanStopHereChecker>().canStopHere(lowSuspendContext, debugProcess.session)
  }

  /**
   * While the high-level process is not ready, returns null without asking the .NET process to
   * refresh.
   */
  override suspend fun refreshSuspendContextOnLowLevelStepFinish(suspendContext: XSuspendContext): XSuspendContext? {
    if (!debugSession.isMixedModeHighProcessReady) {
      return null
    }
    return debugProcess.refreshSuspendContext()
  }

  /**
   * Returns false for a non-mixed context, a missing active stack or a missing top frame;
   * otherwise true unless the top frame's kind is NativeFrame. The top frame is cast to
   * DotNetStackFrame, so any other frame type throws ClassCastException.
   */
  override fun stoppedInHighLevelSuspendContext(suspendContext: XSuspendContext): Boolean {
    if (suspendContext !is XMixedModeSuspendContext) return false
    val executionStack = suspendContext.highLevelDebugSuspendContext.activeExecutionStack ?: return false
    val frame = executionStack.topFrame ?: return false
    return (frame as DotNetStackFrame).frameProxy.frameKind != FrameKind.NativeFrame
  }

  override suspend fun abortHighLevelStepping() {
    (sessionModel.mixedModeSessionExtension.value as MonoMixedModeSessionExtension).disableActiveStepping.startSuspending(sessionLifetime, Unit)
  }

  /**
   * Returns threadProxy.threadId, whereas fetchDescriptionOfNativeMethodWeStayOn sends
   * threadProxy.id to the worker.
   */
  override fun getStoppedThreadId(context: XSuspendContext): Long {
    val dotnetContext = context.asDotNetOrThrow
    val lowLevelStack = dotnetContext.activeExecutionStack as DotNetExecutionStack
    return lowLevelStack.threadProxy.threadId
  }

  override fun belongsToMe(frame: XStackFrame): Boolean = frame is DotNetStackFrame

  /**
   * Ownership of a file is decided only by its detected language being C#.
   */
  override fun belongsToMe(file: VirtualFile): Boolean = LanguageUtil.getFileLanguage(file) == CSharpLanguage

  /**
   * Uses the session's current .NET suspend context and sends the given native thread id to the
   * worker, which replies with a list of domain ids.
   */
  suspend fun getFramesDomainIds(nativeThreadId: Long): List<Long> {
    val context = debugSession.dotnetSuspendContextOrThrow
    val getFramesDomainIdsCall = (context.executionContextProxy.mixedModeExtension as MonoMixedModeExtension).getFramesDomainIds
    return getFramesDomainIdsCall.startSuspending(debugProcess.sessionLifetime, nativeThreadId)
  }

  suspend fun cancelAllOperations() {
    (sessionModel.mixedModeSessionExtension.value as MonoMixedModeSessionExtension).cancelAllOperationsAndWait.startSuspending(sessionLifetime, Unit)
  }

  // Requests a pause and waits until the worker reports a suspend context
  private suspend fun awaitPausedContext() {
    debugProcess.startPausing()
    sessionModel.suspendContext.nextNotNullValue()
  }

  /**
   * Both the active stack and the mixed-mode extension come from the same .NET form of the given
   * context, so they describe the same stop.
   */
  private suspend fun fetchDescriptionOfNativeMethodWeStayOn(suspendContext: XSuspendContext): DescriptionOfNativeMethodWeStayOn? {
    val activeStack = suspendContext.asDotNetOrThrow.activeExecutionStack as DotNetExecutionStack
    val threadId = activeStack.threadProxy.id
    val mixedModeExtension = suspendContext.asDotNetOrThrow.executionContextProxy.mixedModeExtension as MonoMixedModeExtension
    return mixedModeExtension.getDescriptionOfNativeMethodWeStayOn.startSuspending(debugProcess.sessionLifetime, threadId)
  }
}
