package com.jetbrains.rider.debugger

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel

object RiderDebuggerWorkerModelManager {
    fun createDebuggerModel(lifetime: Lifetime, protocol: IProtocol): DebuggerWorkerModel =
        DebuggerWorkerModel.create(lifetime, protocol)
}
