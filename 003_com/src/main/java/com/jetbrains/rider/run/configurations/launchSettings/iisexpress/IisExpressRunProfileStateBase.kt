package com.jetbrains.rider.run.configurations.launchSettings.iisexpress

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdIisExpressRunSession
import com.jetbrains.rider.run.configurations.RequiresPreparationRunProfileState
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.iisexpress.IisExpressHost
import java.nio.file.Paths

/**
 * A run of a launch profile under IIS Express. Before it executes, the IIS Express session is made
 * from the profile and the settings' IIS Express part; the state starts it when it is ready for it.
 */
abstract class IisExpressRunProfileStateBase(protected val project: Project,
                                             private val parameters: LaunchSettingsConfigurationParameters,
                                             protected val commandLine: GeneralCommandLine) : RequiresPreparationRunProfileState {
    val iisExpressHost: IisExpressHost get() = IisExpressHost.getInstance(project)

    private var session: Pair<RdIisExpressRunSession, Lifetime>? = null

    /** The session of this run and the lifetime it lives in; set by [prepareExecution]. */
    val sessionAndLifetime: Pair<RdIisExpressRunSession, Lifetime>
        get() = session ?: throw IllegalStateException("The IIS Express session is made when the run is prepared")

    open fun isDebugState(): Boolean = false

    override suspend fun prepareExecution(environment: ExecutionEnvironment) {
        val projectFilePath = Paths.get(parameters.projectFilePath)
        val projectDirectory = projectFilePath.parent ?: throw ExecutionException(IisExpressErrors.PROJECT_LOCATION_NOT_FOUND_ERROR)
        val launchSettings = parameters.getLaunchSettingsSuspend() ?: throw ExecutionException(IisExpressErrors.NO_LAUNCH_SETTINGS_ERROR)
        val iisSettings = launchSettings.iisSettings
        val iisExpressSettings = iisSettings?.iisExpress ?: throw ExecutionException(IisExpressErrors.NO_APPLICATION_URL_ERROR)
        val applicationUrl = iisExpressSettings.applicationUrl ?: throw ExecutionException(IisExpressErrors.NO_APPLICATION_URL_ERROR)
        val startParameters = iisExpressHost.createStartParameters(parameters, parameters.getLaunchSettingsProfileSuspend(), projectFilePath,
                                                                   projectDirectory, applicationUrl, iisSettings, iisExpressSettings)
        val lifetime = project.lifetime.createNested()
        val created = iisExpressHost.createSession(lifetime, startParameters)
        lifetime.onTermination { iisExpressHost.shutdownSession(created) }
        session = created to lifetime
    }

    /** Lets IIS Express start (after the state listens to the session's events). */
    fun startSession() {
        iisExpressHost.startSession(sessionAndLifetime.first)
    }
}
