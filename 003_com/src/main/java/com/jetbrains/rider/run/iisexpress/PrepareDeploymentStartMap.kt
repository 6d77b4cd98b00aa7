/*
 * Turns each launch settings configuration into IIS Express start parameters and emits them
 * downstream paired with that configuration. The project directory is taken from the project file
 * path, and the launch settings are loaded with a suspending call. An IIS Express application URL
 * is required, and its absence throws ExecutionException.
 */
package com.jetbrains.rider.run.iisexpress

import com.intellij.execution.ExecutionException
import com.jetbrains.rider.model.RdIisExpressStartParameters
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.iisexpress.IisExpressErrors
import java.nio.file.Paths
import kotlinx.coroutines.flow.FlowCollector

class PrepareDeploymentStartMap<T>(val downstream: FlowCollector<Pair<RdIisExpressStartParameters?, LaunchSettingsConfiguration?>>,
                                   val launchSettingsConfiguration: LaunchSettingsConfiguration,
                                   val host: IisExpressHost)
  : FlowCollector<T?> {
  override suspend fun emit(value: T?) {
    val configuration = value as LaunchSettingsConfiguration

    val parameters = configuration.parameters
    val projectFilePath = Paths.get(parameters.projectFilePath)
    val projectDirectory = projectFilePath.parent
    // A path with no parent, such as a bare file name, raises the project-location error only when
    // the configuration equals the one given to the constructor.
    if (projectDirectory == null && configuration == launchSettingsConfiguration)
      throw ExecutionException(IisExpressErrors.PROJECT_LOCATION_NOT_FOUND_ERROR)

    val launchSettings = parameters.getLaunchSettingsSuspend()
    val iisSettings = launchSettings?.iisSettings

    val iisExpressSettings = iisSettings?.iisExpress
    // A null at any step from the launch settings down to applicationUrl ends in the no-URL error.
    val applicationUrl = iisExpressSettings?.applicationUrl
                         ?: throw ExecutionException(IisExpressErrors.NO_APPLICATION_URL_ERROR)

    val launchSettingsProfile = parameters.getLaunchSettingsProfile()
    val startParameters = host.createStartParameters(
      parameters,
      launchSettingsProfile,
      projectFilePath!!,
      projectDirectory!!,
      applicationUrl,
      iisSettings,
      iisExpressSettings)
    downstream.emit(Pair(startParameters, configuration))
  }
}
