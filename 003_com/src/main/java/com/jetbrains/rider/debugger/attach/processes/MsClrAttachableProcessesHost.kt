package com.jetbrains.rider.debugger.attach.processes

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdProcessInfoBase
import com.jetbrains.rider.model.processEnumeratorModel
import com.jetbrains.rider.projectView.solution

@Service(Service.Level.APP)
class MsClrAttachableProcessesHost {
  suspend fun collectProcesses(project: Project): List<RdProcessInfoBase> =
    project.solution.processEnumeratorModel.getProcesses.startSuspending(Lifetime.Eternal, Unit)
}
