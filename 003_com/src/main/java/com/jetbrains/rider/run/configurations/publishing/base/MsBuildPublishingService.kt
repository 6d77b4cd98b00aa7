/*
 * Runs MSBuild publishing targets (Publish, Restore and WebPublish) for a project by wrapping a
 * target name and its extra properties in BuildParameters. Every build is queued through
 * BuildTaskThrottler.buildSequentially. Publishing to a folder branches on the project kind.
 * Non-.NET Core projects use the WebPublish file-system route. .NET Core projects may first have
 * the old output folder emptied, with a warning listing anything that stayed, and then run Publish
 * with PublishDir added. Helper methods build the PublishDir property, including one that points
 * at a fresh temporary directory.
 */
package com.jetbrains.rider.run.configurations.publishing.base

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.build.tasks.BuildStatus
import com.jetbrains.rider.build.tasks.BuildTaskThrottler
import com.jetbrains.rider.model.CustomTargetExtraProperty
import com.jetbrains.rider.model.CustomTargetExtraPropertyBase
import com.jetbrains.rider.model.CustomTargetWithExtraProperties
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.run.RiderRunBundle
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * Responsible for invoking msbuild publishing specific targets on project/solution
 */
@Service(Service.Level.PROJECT)
class MsBuildPublishingService(val project: Project) {
    /**
     * MSBuild target and property names used to build the requests below; the temp prefix only
     * names directories made by getPublishToTempDirParameterAndPath.
     */
    companion object {
        private const val tempPublishDirectoryPrefix = "rider-publish"
        private const val publishDirParamName = "PublishDir"
        private const val publishMsBuildTargetName = "Publish"
        private const val restoreMsBuildTargetName = "Restore"
        private const val packageMsBuildTargetName = "Package"
        private const val webPublishMsBuildTargetName = "WebPublish"
        private const val webPublishMethodParamName = "WebPublishMethod"
        /**
         * Value for WebPublishMethod; it makes WebPublish copy to the folder given by PublishUrl.
         */
        private const val webPublishMethod = "FileSystem"
        private const val webPublishUrlParamName = "PublishUrl"

        fun getInstance(project: Project): MsBuildPublishingService {
            return project.service<MsBuildPublishingService>()
        }
    }

    /**
     * Runs publish with provided part of properties
     */
    suspend fun invokeMsBuild(
        projectModel: PublishableProjectModel,
        extraProperties: List<CustomTargetExtraPropertyBase>,
        diagnosticsMode: Boolean,
        silentMode: Boolean = false,
        noRestore: Boolean = false,
    ) =
        BuildTaskThrottler.getInstance(project).buildSequentially(
            BuildParameters(
                CustomTargetWithExtraProperties(publishMsBuildTargetName, extraProperties),
                listOf(projectModel.projectFilePath),
                diagnosticsMode,
                silentMode,
                noRestore = noRestore
            )
        )

    /**
     * Runs publishing with provided part of properties and notifying user about processing files
     */
    suspend fun invokeMsBuildForPublishToFolder(
        projectModel: PublishableProjectModel,
        outputPath: Path,
        extraProperties: List<CustomTargetExtraPropertyBase>,
        configurationName: String,
        deleteExistingFiles: Boolean,
        diagnosticsMode: Boolean,
        silentMode: Boolean,
        noRestore: Boolean,
    ): BuildStatus? {
        // Non-.NET Core projects go straight to WebPublish, which uses none of extraProperties,
        // configurationName, deleteExistingFiles or noRestore.
        if (!projectModel.isDotNetCore) {
            assert(extraProperties.isEmpty()) { "Classic asp.net projects can't have extra parameters when publishing to folder" }

            return webPublishToFileSystem(projectModel.projectFilePath, outputPath, diagnosticsMode, silentMode)
        }

        // Collects top-level entries of the output folder that deleteRecursively could not fully
        // remove; a failed entry may still be partly deleted.
        val filesToDelete = ArrayList<File>() //files or folders that could not be deleted
        if (deleteExistingFiles && Files.exists(outputPath)) {
            // Resolving the real path means that if outputPath is a symlink, the children of its
            // target are deleted; the folder itself is always kept.
            outputPath.toRealPath().toString().let { previousOutputPath ->
                File(previousOutputPath).listFiles()?.let {
                    // listFiles gives null when the path is not a readable directory, and then
                    // nothing is deleted. Example: with a.dll and a locked folder sub, a.dll is
                    // removed and sub is recorded.
                    for (file in it)
                        if (!file.deleteRecursively()) {
                            filesToDelete.add(file)
                        }
                }
            }
        }
        // The warning does not stop publishing; the build below runs whether or not files were
        // left behind.
        if (filesToDelete.isNotEmpty()) {
            val notificationTitle =
                RiderRunBundle.message("MsBuildPublishingService.notification.title.could.not.delete.files")
            var notificationContent =
                RiderRunBundle.message(
                    "MsBuildPublishingService.notification.message.files.could.not.be.deleted",
                    configurationName
                ) + "\n"
            // Lists only the top-level names, one per line, so the example above gives the line "-
            // sub" even if only one file inside sub stayed.
            filesToDelete.forEach {
                notificationContent += "- " + it.name + "\n"
            }
            Notification(
                "Publish.DeleteExistingFiles",
                notificationTitle,
                notificationContent,
                NotificationType.WARNING
            ).notify(
                project
            )
        }
        // PublishDir is appended after the caller's properties and uses outputPath as given, not
        // the resolved real path used for deletion.
        return BuildTaskThrottler.getInstance(project).buildSequentially(
            BuildParameters(
                CustomTargetWithExtraProperties(
                    publishMsBuildTargetName,
                    extraProperties + getPublishToDirParameterCore(outputPath.toString())
                ),
                listOf(projectModel.projectFilePath),
                diagnosticsMode,
                silentMode,
                noRestore = noRestore
            )
        )
    }

    /**
     * Runs the Restore target with no project paths and noRestore set to true, so no extra restore
     * is asked for on top of the target itself.
     */
    suspend fun invokeMsBuildForRestore(
        extraProperties: List<CustomTargetExtraPropertyBase>,
        diagnosticsMode: Boolean,
        silentMode: Boolean = false
    ) =
        BuildTaskThrottler.getInstance(project).buildSequentially(
            BuildParameters(
                CustomTargetWithExtraProperties(restoreMsBuildTargetName, extraProperties),
                emptyList(),
                diagnosticsMode,
                silentMode,
                noRestore = true
            )
        )

    /**
     * Returns the PublishDir property and the Path of the same newly created temp directory, so
     * callers can publish there and then read the output.
     */
    fun getPublishToTempDirParameterAndPath(): Pair<CustomTargetExtraProperty, Path> {
        // Creates a new, uniquely named directory under the default temp location, with a name
        // starting with the rider-publish prefix.
        val tempPublishDirectoryPath = Files.createTempDirectory(tempPublishDirectoryPrefix)
        val tempPublishDirectory = tempPublishDirectoryPath.toFile()
        // remove the temporary directory when the JVM exits
        tempPublishDirectory.deleteOnExit()
        // The property gets the absolute path string, while the returned Path is the one
        // createTempDirectory gave.
        val tempDirectoryPath = tempPublishDirectory.absolutePath
        return Pair(getPublishToDirParameterCore(tempDirectoryPath), tempPublishDirectoryPath)
    }

    /**
     * Builds the PublishDir=path property used both for folder publishing and for temp-directory
     * publishing.
     */
    fun getPublishToDirParameterCore(path: String) =
        CustomTargetExtraProperty(publishDirParamName, path)

    /**
     * Calls WebPublish on a single project with the file-system method and PublishUrl set to
     * outPath; noRestore keeps the BuildParameters default.
     */
    suspend fun webPublishToFileSystem(
        pathToProject: String,
        outPath: Path,
        diagnosticsMode: Boolean = false,
        silentMode: Boolean = false
    ) =
        BuildTaskThrottler.getInstance(project).buildSequentially(
            BuildParameters(
                CustomTargetWithExtraProperties(
                    webPublishMsBuildTargetName,
                    listOf(
                        CustomTargetExtraProperty(webPublishMethodParamName, webPublishMethod),
                        CustomTargetExtraProperty(webPublishUrlParamName, outPath.toString())
                    )
                ),
                listOf(pathToProject),
                diagnosticsMode,
                silentMode
            )
        )

}
