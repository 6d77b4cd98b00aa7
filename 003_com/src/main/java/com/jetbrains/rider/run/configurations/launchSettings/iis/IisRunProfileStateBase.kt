/*
 * Prepares an IIS launch on the UI dispatcher: it reads the launch settings of a
 * LaunchSettingsConfiguration and asks the backend model to write an ASP.NET Core IIS application
 * config carrying the selected profile's environment variables. It then creates the IIS
 * application for the settings' URL and grants the application pool folder permissions, after
 * which a browser may be opened. The URL is kept in applicationUrl for subclasses.
 */
package com.jetbrains.rider.run.configurations.launchSettings.iis

import com.intellij.execution.CantRunException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.model.IisEnvironmentVariable
import com.jetbrains.rider.model.RdAddFolderPermissionsForIisWorkerRequest
import com.jetbrains.rider.model.RdCreateAspNetCoreIisApplicationConfigRequest
import com.jetbrains.rider.model.iisModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.RequiresPreparationRunProfileState
import com.jetbrains.rider.run.configurations.launchSettings.IisUtils
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.web.RiderWebBundle
import com.jetbrains.rider.web.iis.RiderIisUtilService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class IisRunProfileStateBase(protected val project: Project) : RequiresPreparationRunProfileState {

    /**
     * Assigned only part-way through createIisApplication, so it stays uninitialized for
     * non-launch-settings profiles or an unresolvable project file, and reading it then throws.
     */
    protected lateinit var applicationUrl: String

    override suspend fun prepareExecution(environment: ExecutionEnvironment) {
        withContext(Dispatchers.EDT) {
            // Any other run profile type makes preparation a no-op, skipping both IIS setup and
            // the browser.
            val launchSettingsConfiguration = environment.runProfile as? LaunchSettingsConfiguration ?: return@withContext

            createIisApplication(launchSettingsConfiguration)

            environment.runnerAndConfigurationSettings?.configuration?.let { configuration ->
                IisUtils.startBrowserIfRequired(environment, launchSettingsConfiguration.parameters, configuration) {
                    !project.lifetime.isAlive
                }
            }
        }
    }

    private suspend fun createIisApplication(launchSettingsConfiguration: LaunchSettingsConfiguration) {

        // Holds because prepareExecution runs this inside withContext(Dispatchers.EDT).
        application.assertIsDispatchThread()

        // An unresolvable project path returns silently, with nothing created and no error.
        val projectFile = launchSettingsConfiguration.parameters.projectFilePath.toVirtualFile(false)?:return

        val launchSettings = launchSettingsConfiguration.parameters.getLaunchSettingsSuspend()

        val appUrl = launchSettings?.iisSettings?.iis?.applicationUrl
        // Missing launch settings also land here, since the safe-call chain yields null.
        if (appUrl.isNullOrEmpty()) {
            throw CantRunException(RiderWebBundle.message("iisRunProfileStateBase.applicationUrl.is.not.defined"))
        }

        applicationUrl = appUrl

        // An unknown profile name gives null, which toEnvironmentVariables turns into an empty
        // array.
        val environmentVariables =
            launchSettings?.profiles?.get(launchSettingsConfiguration.parameters.profileName)?.environmentVariables
        // The project file's parent folder serves as the physical path here and in both later
        // steps.
        project.solution.iisModel.createAspNetCoreIisApplicationConfig.startSuspending(
            RdCreateAspNetCoreIisApplicationConfigRequest(
                projectFile.path,
                projectFile.parent.path,
                toEnvironmentVariables(environmentVariables),
            )
        )

        val riderIisUtilService = project.getService(RiderIisUtilService::class.java) ?: throw serviceNotFoundError(project, RiderIisUtilService::class.java)

        // With force = false, a failed creation aborts the run.
        if (!riderIisUtilService.tryCreateApplication(projectFile.parent.path, applicationUrl, force = false, project.lifetime)) {
            throw CantRunException(RiderWebBundle.message("iis.errors.unable.to.create.virtual.directory"))
        }

        // Without a pool name the permissions step is skipped and the launch continues.
        val applicationPoolName = riderIisUtilService.getApplicationPoolName(applicationUrl)?: return

        project.solution.iisModel.addFolderPermissionsForIisWorker.startSuspending(RdAddFolderPermissionsForIisWorkerRequest(projectFile.parent.path, applicationPoolName, false))
    }

    private fun toEnvironmentVariables(environmentVariables: Map<String, String>?): Array<IisEnvironmentVariable> =
        environmentVariables?.map {
            // orEmpty maps a null value to an empty string.
            IisEnvironmentVariable(it.key, it.value.orEmpty())
        }?.toTypedArray()
            ?: emptyArray()
}
