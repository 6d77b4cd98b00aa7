package com.jetbrains.rider.debugger

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableSet

@Service(Service.Level.PROJECT)
class RiderDebugActiveDotNetSessionsTracker(private val project: Project) {
    val dotNetDebugProcesses = ViewableSet<DotNetDebugProcess>()

    fun register(lifetime: Lifetime, process: DotNetDebugProcess) {
        if (!lifetime.isAlive) return
        dotNetDebugProcesses.add(process)
        lifetime.onTermination { dotNetDebugProcesses.remove(process) }
    }

    companion object {
        fun getInstance(project: Project): RiderDebugActiveDotNetSessionsTracker = project.service()
    }
}
