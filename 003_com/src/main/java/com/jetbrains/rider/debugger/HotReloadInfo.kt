package com.jetbrains.rider.debugger

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.model.RdHotReloadRpcInitModel
import com.jetbrains.rider.model.RdHotReloadSessionProvider
import com.jetbrains.rider.model.RdHotReloadSessionRequest
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.hotReloadHostModel
import com.jetbrains.rider.projectView.solution

/**
 * What the debugged app needs to take part in hot reload (none when hot reload is off): the backend
 * starts a hot reload session of [runnableProject] for [provider] that lasts as long as [lifetime].
 */
suspend fun getHotReloadInfo(runnableProject: RunnableProject, lifetime: LifetimeDefinition, project: Project,
                             provider: RdHotReloadSessionProvider): RdHotReloadRpcInitModel? {
    if (!DotNetDebuggerSettings.getInstance().enableHotReload) return null
    return project.solution.hotReloadHostModel.startSession.startSuspending(lifetime, RdHotReloadSessionRequest(runnableProject.projectFilePath, provider))
}
