package com.jetbrains.rider.run.iisexpress

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rider.model.RdIisExpressRunSession
import com.jetbrains.rider.model.RdIisExpressStartParameters
import com.jetbrains.rider.model.iisExpressModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJson
import java.nio.file.Path

@Service(Service.Level.PROJECT)
class IisExpressHost(private val project: Project) {

  fun createStartParameters(parameters: LaunchSettingsConfigurationParameters,
                            profile: LaunchSettingsJson.Profile?,
                            projectFilePath: Path,
                            projectDirectory: Path,
                            applicationUrl: String,
                            iisSettings: LaunchSettingsJson.IisSettings?,
                            iisExpressSettings: LaunchSettingsJson.IisBinding): RdIisExpressStartParameters =
    RdIisExpressStartParameters(
      projectFilePath = projectFilePath.toString(),
      projectDirectory = projectDirectory.toString(),
      applicationUrl = applicationUrl,
      sslPort = iisExpressSettings.sslPort,
      use64Bit = profile?.use64Bit ?: true,
      windowsAuthentication = iisSettings?.windowsAuthentication ?: false,
      anonymousAuthentication = iisSettings?.anonymousAuthentication ?: true,
      hostingModel = profile?.ancmHostingModel,
      environmentVariables = profile?.environmentVariables ?: emptyMap(),
      additionalArguments = parameters.additionalIisExpressArguments,
      generateApplicationConfig = parameters.generateApplicationHostConfig,
    )

  /** Asks the backend for a session of these parameters; IIS Express starts only with [startSession]. */
  suspend fun createSession(lifetime: Lifetime, startParameters: RdIisExpressStartParameters): RdIisExpressRunSession =
    project.solution.iisExpressModel.createSession.startSuspending(lifetime, startParameters)

  fun startSession(session: RdIisExpressRunSession) = session.start.fire()

  fun shutdownSession(session: RdIisExpressRunSession) = session.shutdown.fire()

  companion object {
    val logger: Logger = Logger.getInstance(IisExpressHost::class.java)
    fun getInstance(project: Project): IisExpressHost = project.service()
  }
}
