/*
 * Finds, parses and caches launchSettings.json files for runnable projects. The companion object
 * expects the file at Properties/launchSettings.json beside a project file, maps an opened PSI
 * file back to its owning project, and serializes settings with one shared pretty-printing Gson.
 * The project-level service keeps one CachedValue per file path. The blocking loaders pass File
 * and RunnableProject inputs down to the VirtualFile overload, and the suspend variants run the
 * same chain on the IO dispatcher.
 */
package com.jetbrains.rider.run.configurations.launchSettings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.rider.ideaInterop.RiderContributedLanguageElementNameCrawler
import com.jetbrains.rider.model.RunnableProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import java.io.File
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class LaunchSettingsJsonService(val project: Project) {

    companion object {
        /**
         * One instance serves test serialization and writing, and is handed to every cached value
         * provider for parsing.
         */
        private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
        private fun resolveElementName(
            element: PsiElement,
            crawler: RiderContributedLanguageElementNameCrawler
        ): String? {
            return crawler.getElementName(element)
        }

        private fun isLaunchSettingsFile(file: File) = file.name == "launchSettings.json"
        /**
         * Resolved against the project file's parent folder, e.g. /src/App/App.csproj gives
         * /src/App/Properties/launchSettings.json; null when the path has no parent.
         */
        fun getLaunchSettingsFileForProject(projectPath: File): File? =
            projectPath.parentFile?.resolve("Properties/launchSettings.json")

        fun getLaunchSettingsFileForProject(runnableProject: RunnableProject): File? =
            getLaunchSettingsFileForProject(File(runnableProject.projectFilePath))

        @TestOnly
        fun testOnlySerializeLaunchSettings(launchSettings: LaunchSettingsJson.LaunchSettings): String =
            gson.toJson(launchSettings)
        @TestOnly
        fun writeLaunchSettings(
            project: Project,
            launchSettingsJsonFile: VirtualFile,
            launchSettings: LaunchSettingsJson.LaunchSettings
        ) {
            // Replaces the whole text of the file with the pretty-printed JSON, with the companion
            // object as requestor.
            LoadTextUtil.write(
                project,
                launchSettingsJsonFile,
                this,
                gson.toJson(launchSettings),
                -1L
            )
        }
        /**
         * Crawlers are asked lazily in extension order and the first non-null name wins; null when
         * no crawler names the element.
         */
        fun getProfileNameFromElement(element: PsiElement): String? {
            return RiderContributedLanguageElementNameCrawler.EP_NAME.extensionList
                .asSequence()
                .mapNotNull { resolveElementName(element, it) }
                .firstOrNull()
        }

        fun getLaunchSettingsProjectForFile(
            fs: LocalFileSystem,
            projects: List<RunnableProject>,
            file: PsiFile
        ): RunnableProject? {
            val vFile = file.virtualFile
            // A cheap name check rejects most files before any project is examined; a matching
            // name in any folder still has to pass the path comparison below.
            if (!isLaunchSettingsFile(File(vFile.path))) return null

            val type = ConfigurationTypeUtil.findConfigurationType(LaunchSettingsConfigurationType::class.java)

            // Takes the first project whose kind the launch settings configuration type accepts
            // and whose expected settings file resolves to this same VirtualFile.
            return projects.firstOrNull { p ->
                return@firstOrNull type.isApplicable(p.kind) && getLaunchSettingsFileForProject(p)?.let {
                    fs.findFileByIoFile(
                        it
                    )
                } == vFile
            }

        }

        fun getInstance(project: Project): LaunchSettingsJsonService = project.service<LaunchSettingsJsonService>()
    }


    /**
     * Keyed by NIO path; entries are added on first load and never removed here, while each
     * CachedValue decides on its own when to re-parse.
     */
    private val myCache = ConcurrentHashMap<Path, CachedValue<LaunchSettingsJson.LaunchSettings>>()

    @RequiresBackgroundThread
    fun loadLaunchSettings(launchSettingsFile: VirtualFile): LaunchSettingsJson.LaunchSettings? {
        val nioPath = launchSettingsFile.toNioPath()
        val existingValue = myCache.get(nioPath)
        // On the first request for a path the cached value is built (trackValue false) and stored;
        // later calls reuse it, so its provider alone controls recomputation.
        if (existingValue == null) {
            val manager = CachedValuesManager.getManager(project)
            val value = manager.createCachedValue(LaunchSettingsJsonCachedValueProvider(launchSettingsFile, gson), false)
            myCache[nioPath] = value
            return value.value
        }
        return existingValue.value
    }

    @RequiresBackgroundThread
    fun loadLaunchSettings(launchSettingsFile: File): LaunchSettingsJson.LaunchSettings? {
        val fs = LocalFileSystem.getInstance()
        // Null when the local file system cannot find the file, e.g. when it does not exist.
        val vFile = fs.findFileByIoFile(launchSettingsFile) ?: return null
        return loadLaunchSettings(vFile)

    }

    @RequiresBackgroundThread
    fun loadLaunchSettings(runnableProject: RunnableProject): LaunchSettingsJson.LaunchSettings? {
        // Null only when the project file path has no parent folder.
        val launchSettingsFile  = getLaunchSettingsFileForProject(runnableProject) ?: return null
        return loadLaunchSettings(launchSettingsFile)
    }

    suspend fun loadLaunchSettingsSuspend(runnableProject: RunnableProject): LaunchSettingsJson.LaunchSettings? {
        // Runs the file lookup and parse on the IO dispatcher, meeting the background-thread
        // requirement of the blocking loader.
        return withContext(Dispatchers.IO) {
            val launchSettingsFile  = getLaunchSettingsFileForProject(runnableProject) ?: return@withContext null
            return@withContext loadLaunchSettings(launchSettingsFile)
        }

    }

    suspend fun loadLaunchSettingsSuspend(launchSettingsFile: File) : LaunchSettingsJson.LaunchSettings? {
        val fs = LocalFileSystem.getInstance()
        // The file system instance is taken in the caller's context; only the lookup and parse
        // move to the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val vFile = fs.findFileByIoFile(launchSettingsFile) ?: return@withContext null
            return@withContext loadLaunchSettings(vFile)
        }
    }

}
