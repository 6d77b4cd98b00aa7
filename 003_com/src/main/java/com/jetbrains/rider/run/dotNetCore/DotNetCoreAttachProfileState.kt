/*
 * Local attach state. It passes the target architecture to the shared attach base as a CPU kind
 * and reports itself as an attached session with an attached-process console. It changes two steps
 * of debugger worker startup: the base class builds the worker run info, then plugins patch its
 * command line, and the start info sent to the worker carries only the process id.
 */
package com.jetbrains.rider.run.dotNetCore

import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.attach.LocalAttachHost
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.dotnet.MsClrAttachGroup
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.run.AttachDebugProcessAwareProfileStateBase
import com.jetbrains.rider.run.AttachStateInformation
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.patchCommandLineInPlugins
import com.jetbrains.rider.run.WorkerRunInfo
import org.jetbrains.annotations.Nls

open class DotNetCoreAttachProfileState(processInfo: ProcessInfo,
                                        environment: ExecutionEnvironment,
                                        targetPlatform: PlatformArchitecture,
                                        @Nls private val debuggerDisplayName: String = RiderDebuggerBundle.message("MsNetAttachProvider.display.name")
) : AttachDebugProcessAwareProfileStateBase(processInfo, environment, targetPlatform.toCPUKind()) {

  override val consoleKind: ConsoleKind = ConsoleKind.AttachedProcess

  /**
   * This is a getter, so a new value is built on each read. It groups the attach under
   * MsClrAttachGroup on the local host with the given display name.
   */
  override val generalInformation get() : AttachStateInformation = AttachStateInformation(MsClrAttachGroup, debuggerDisplayName, LocalAttachHost.INSTANCE)

  override val attached: Boolean = true

  override suspend fun createWorkerRunInfo(lifetime: Lifetime, helper: DebuggerHelperHost, port: Int): WorkerRunInfo? {
      val project = executionEnvironment.project
      val processInfo = processInfo
      // The base run info must be built first because plugin patching works on it. The result may
      // be null, and it goes through patching for this project and process before being returned.
      val workerRunInfo =  super.createWorkerRunInfo(lifetime, helper, port)
      return patchCommandLineInPlugins(lifetime, project, processInfo, workerRunInfo)
  }



  /**
   * The worker is sent only the pid of the target process.
   */
  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase? =
      DotNetCoreAttachStartInfo(processInfo.pid)

  }
