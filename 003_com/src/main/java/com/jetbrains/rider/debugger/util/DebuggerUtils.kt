package com.jetbrains.rider.debugger.util

import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler

fun ProcessHandler.tryGetTargetProcessId(): Int? = when (this) {
    is DebuggerWorkerProcessHandler -> debuggerWorkerRealHandler.tryGetTargetProcessId()
    is BaseProcessHandler<*> -> runCatching { process.pid().toInt() }.getOrNull()
    else -> null
}

/** A lifetime nested in [parent] that ends when this session stops. */
fun XDebugSession.createLifetime(parent: Lifetime): Lifetime {
    val definition: LifetimeDefinition = parent.createNested()
    addSessionListener(object : XDebugSessionListener {
        override fun sessionStopped() {
            definition.terminate()
        }
    })
    return definition
}
