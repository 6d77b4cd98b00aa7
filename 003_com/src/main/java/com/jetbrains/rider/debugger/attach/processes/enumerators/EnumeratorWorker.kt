package com.jetbrains.rider.debugger.attach.processes.enumerators

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsUploadStatus
import com.jetbrains.rider.model.RdProcessInfoBase
import com.jetbrains.rider.model.processEnumeratorWorkerModel

interface EnumeratorWorker {
  suspend fun collectProcesses(lifetime: Lifetime): List<RdProcessInfoBase>
  fun stop()
}

class ProtocolEnumeratorWorker(private val protocol: IProtocol, private val onStop: () -> Unit) : EnumeratorWorker {
  override suspend fun collectProcesses(lifetime: Lifetime): List<RdProcessInfoBase> =
    protocol.processEnumeratorWorkerModel.getProcesses.startSuspending(lifetime, Unit)

  override fun stop() = onStop()
}

/** Stands in for an enumerator that could not start: lists nothing and keeps why. */
class FakeEnumeratorWorker(val project: Project, val uploadStatus: RemoteDebuggerToolsUploadStatus) : EnumeratorWorker {
  override suspend fun collectProcesses(lifetime: Lifetime): List<RdProcessInfoBase> = emptyList()
  override fun stop() {}
}
