// Stand-in for the generated protocol models of the managed processes that the backend's process enumerator reports.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture

/** A process of any system, with the runtimes loaded in it and its platform. */
open class GenericProcessInfoBase(id: Int, val name: String, val platform: PlatformArchitecture, val runtimes: List<ProcessRuntimeInformation>)
  : RdProcessInfoBase(id)

/** A Windows process. */
class WindowsProcessInfo(id: Int, name: String, platform: PlatformArchitecture, runtimes: List<ProcessRuntimeInformation>)
  : GenericProcessInfoBase(id, name, platform, runtimes)

/** The backend's list of the managed processes of this machine. */
class ProcessEnumeratorModel {
  val getProcesses = RdCall<Unit, List<RdProcessInfoBase>>("getProcesses")
}

val Solution.processEnumeratorModel: ProcessEnumeratorModel
  get() = getOrCreateExtension(ProcessEnumeratorModel::class.java) { ProcessEnumeratorModel() }

/** A process enumerator on another machine, over its own protocol. */
val IProtocol.processEnumeratorWorkerModel: ProcessEnumeratorModel
  get() = getOrCreateExtension(ProcessEnumeratorModel::class.java) { ProcessEnumeratorModel() }

/** The ports by which the backend reaches the debugger workers of sessions, by session id. */
class DebuggerWorkerConnectionHelperModel {
  val ports = com.jetbrains.rd.util.reactive.ViewableMap<Long, Int>()
}

val Solution.debuggerWorkerConnectionHelperModel: DebuggerWorkerConnectionHelperModel
  get() = getOrCreateExtension(DebuggerWorkerConnectionHelperModel::class.java) { DebuggerWorkerConnectionHelperModel() }
