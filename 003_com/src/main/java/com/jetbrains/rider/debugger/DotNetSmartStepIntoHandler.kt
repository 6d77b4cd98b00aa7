package com.jetbrains.rider.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant
import com.jetbrains.rider.debugger.actions.utils.RiderSmartStepIntoUtils
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.SmartStepIntoElementProxy

class DotNetSmartStepIntoVariant(val index: Int, val element: SmartStepIntoElementProxy, override val description: String?) : XSmartStepIntoVariant() {
    override val text: String get() = element.name
}

/** The worker lists the calls of the suspended line; stepping into one is asked of the worker by its index. */
class DotNetSmartStepIntoHandler(private val process: DotNetDebugProcess) : XSmartStepIntoHandler<DotNetSmartStepIntoVariant>() {
    override fun computeSmartStepVariants(position: XSourcePosition?): List<DotNetSmartStepIntoVariant> {
        val context = process.sessionProxy.suspendContext.value as? ExecutionContextProxy ?: return emptyList()
        val info = context.getSmartStepIntoInfo.sync(Unit)
        return info.elements.mapIndexed { index, element ->
            DotNetSmartStepIntoVariant(index, element, RiderSmartStepIntoUtils.getDescription(index, element, info, true)?.parts?.joinToString("") { it.text })
        }
    }

    override fun startStepInto(variant: DotNetSmartStepIntoVariant) {
        process.sessionProxy.smartStepInto.fire(variant.index)
    }
}
