/*
 * Creates an IIS application for a project and reports the outcome through notifications. The flow
 * resolves the application URL from one of three sources and checks its format. For an ASP.NET
 * Core project it then builds the project and generates its IIS config. It asks
 * RiderIisUtilService to create the application, grants the application pool access to the project
 * folder, and offers a browse action. Several steps assert the dispatch thread, so
 * createApplication must be called from it; only the build is moved to a background context.
 */
package com.jetbrains.rider.web.iis

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.withBackgroundContext
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.intellij.util.io.URLUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.build.tasks.BuildTaskThrottler
import com.jetbrains.rider.model.BuildTarget
import com.jetbrains.rider.model.RdAddFolderPermissionsForIisWorkerRequest
import com.jetbrains.rider.model.RdCreateAspNetCoreIisApplicationConfigRequest
import com.jetbrains.rider.model.RdEditPropertyItemTextBoxWithAction
import com.jetbrains.rider.model.RdIisUrlRequest
import com.jetbrains.rider.model.iisModel
import com.jetbrains.rider.model.iisProjectModel
import com.jetbrains.rider.projectView.actions.properties.sectionsPanel.EditSectionsPanel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJsonService
import com.jetbrains.rider.web.RiderWebBundle

import java.io.File

/**
 * Project-level service, so each project gets its own instance bound to that project.
 */
@Service(Service.Level.PROJECT)
class IisApplicationService(private val project: Project) {
    /**
     * Entry point. Both a null URL and an empty URL stop here with an error notification, before
     * any build or IIS call.
     */
    suspend fun createApplication(projectFile: VirtualFile, dataContext: DataContext,
                                  lifetime: Lifetime) {
        val (isClassic, applicationUrl) = getVirtualPathForIisApplication(projectFile, dataContext)

        if (applicationUrl.isNullOrEmpty()) {
            Notification("IIS Notifications",
                RiderWebBundle.message("iis.errors.unable.to.create.virtual.directory"),
                RiderWebBundle.message("iis.errors.application.url.property.is.missing"),
                NotificationType.ERROR).notify(project)
            return
        }

        createVirtualDirectory(projectFile, applicationUrl, isClassic, lifetime)
    }

    /**
     * Sources are tried in a fixed order: a sections panel in the data context, then an existing
     * launchSettings.json, then a backend query on the project file. The Boolean is false only for
     * the launchSettings source. If launchSettings.json exists but holds no URL, the result is
     * (false, null); the project file is not consulted.
     */
    private suspend fun getVirtualPathForIisApplication(projectFile: VirtualFile, dataContext: DataContext): Pair<Boolean, String?> {
        // A data context that is not a UserDataHolder cannot carry the panel, so it falls through
        // to the file-based sources.
        val editSectionPanel = (dataContext as? UserDataHolder)?.getUserData(EditSectionsPanel.EDIT_SECTION_PANEL_KEY)
        if (editSectionPanel != null) {
            return Pair(true, getIisUrlFromEditSectionsPanel(editSectionPanel))
        }

        val launchSettingsFile = LaunchSettingsJsonService.getLaunchSettingsFileForProject(projectFile.toIOFile())
        if (launchSettingsFile?.exists() == true) {
            return Pair(false, getIisUrlFromLaunchSettingsFile(launchSettingsFile))
        }

        return Pair(true, getIisUrlFromProjectFile(projectFile))
    }

    private fun getIisUrlFromEditSectionsPanel(editSectionPanel: EditSectionsPanel): String? {
        val modelItem = editSectionPanel.getItemById(IIS_URL_PROPERTY_ITEM_KEY)
        // Use the current value when it is set, otherwise the item's initial value
        val iisUrl = when {
            // Any other item type, or a missing item, gives null, which createApplication reports
            // as a missing URL property.
            modelItem is RdEditPropertyItemTextBoxWithAction ->
                if (modelItem.value.hasValue) modelItem.value.valueOrNull else modelItem.initialValue
            else -> null
        }
        logger.info("Obtain IISUrl property from an edit section panel: $iisUrl")
        return iisUrl
    }

    private suspend fun getIisUrlFromLaunchSettingsFile(launchSettingsFile: File): String? {
        val launchSettings = LaunchSettingsJsonService.getInstance(project)
            .loadLaunchSettingsSuspend(launchSettingsFile)
        // A null at any level of this chain, including a file that failed to load, yields null.
        val iisUrl = launchSettings?.iisSettings?.iis?.applicationUrl
        logger.info("Obtain applicationUrl property from an launchSettings.json: $iisUrl")
        return iisUrl
    }

    private suspend fun getIisUrlFromProjectFile(projectFile: VirtualFile): String? {
        // Suspends until the backend answers with the IISUrl for the project file's path.
        val result = project.solution.iisProjectModel.getIisUrl.startSuspending(RdIisUrlRequest(projectFile.path))
        logger.info("Obtain IISUrl property from a project file: $result")
        return result
    }

    private suspend fun createVirtualDirectory(projectFile: VirtualFile, applicationUrl: String,
                                               isClassic: Boolean, lifetime: Lifetime) {
        // Throws if called off the dispatch thread.
        application.assertIsDispatchThread()
        // The whole URL must match URLUtil.URL_PATTERN. A mismatch shows an error notification,
        // and nothing is built or created.
        if (!URLUtil.URL_PATTERN.matcher(applicationUrl).matches()) {
            Notification("IIS Notifications",
                RiderWebBundle.message("iis.errors.unable.to.create.virtual.directory"),
                RiderWebBundle.message("iis.errors.application.url.is.invalid"),
                NotificationType.ERROR).notify(project)
            return
        }

        // The Core preparation runs before tryCreateApplication, so the build and generated config
        // already exist when the application is created.
        if (!isClassic) {
            prepareCoreApplication(projectFile)
        }

        val riderIisUtil = project.service<RiderIisUtilService>()

        // The physical path is the folder containing the project file. On false this method
        // returns without its own notification and skips the permission step.
        val isCreated = riderIisUtil.tryCreateApplication(projectFile.parent.path, applicationUrl, isClassic, lifetime)
        if (!isCreated) {
            return
        }

        // Permissions are granted only after a successful creation, and before the success
        // notification is shown.
        addPermissionsToProjectFolder(riderIisUtil, projectFile, applicationUrl, isClassic)
        Notification("IIS Notifications",
            RiderWebBundle.message("iis.notification.iis.virtual.directory.was.created"),
            "",
            NotificationType.INFORMATION)
            .addAction(object : AnAction(RiderWebBundle.message("iis.notification.browse.application")) {
                override fun actionPerformed(e: AnActionEvent) {
                    // Opens the same applicationUrl that was validated above.
                    BrowserUtil.browse(applicationUrl)
                }
            })
            .notify(project)
    }

    private suspend fun prepareCoreApplication(projectFile: VirtualFile) {
        application.assertIsDispatchThread()
        val buildParameters = BuildParameters(BuildTarget(), listOf(projectFile.path))
        // The build runs off the dispatch thread through the throttler and is awaited, so the
        // config request below starts only after it finishes.
        withBackgroundContext { BuildTaskThrottler.getInstance(project).buildSequentially(buildParameters) }

        // The config is generated in the project folder with no extra environment variables.
        project.solution.iisModel.createAspNetCoreIisApplicationConfig.startSuspending(RdCreateAspNetCoreIisApplicationConfigRequest(
            projectFile.path, projectFile.parent.path, environmentVariables = emptyArray()))
    }

    private suspend fun addPermissionsToProjectFolder(riderIisUtilService: RiderIisUtilService, projectFile: VirtualFile,
                                                      virtualPath: String, isClassic: Boolean) {
        application.assertIsDispatchThread()
        // If no application pool name is found for the virtual path, permissions are skipped
        // without any notification.
        val applicationPoolName = riderIisUtilService.getApplicationPoolName(virtualPath) ?: return
        val request = RdAddFolderPermissionsForIisWorkerRequest(projectFile.parent.path, applicationPoolName, isClassic)
        project.solution.iisModel.addFolderPermissionsForIisWorker.startSuspending(request)
    }

    companion object {
        /**
         * Semicolon-separated item id used to find the IISUrl property in the sections panel.
         */
        const val IIS_URL_PROPERTY_ITEM_KEY = ";Project;ProjectExtensions;VisualStudio;" +
                "FlavorProperties;WebProjectProperties;IISUrl"

        private val logger = Logger.getInstance(IisApplicationService::class.java)
    }
}
