/*
 * Turns requests to open a solution file, one or more project files, loose files, a directory or a
 * fresh temporary folder into an RdSolutionOpenStrategy and passes it to openSolution.
 * openSolution lets extensions veto, reuses an already open matching project, checks trust, and
 * then hands a project directory to the platform's async project opener. Directory opening looks
 * for solution files first, then project files, asks the user when there is a choice, and
 * otherwise opens the bare directory. Two pieces of shared mutable state exist: a map from project
 * directory to solution path, and a flag that turns interruptions into ProcessCanceledException
 * while throwPCEToCancelLoading runs. openSolution asserts it is off the EDT and switches to the
 * EDT only for dialogs and window focus.
 */
package com.jetbrains.rider.projectView

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.ide.impl.TrustedPaths
import com.intellij.ide.impl.setTrusted
import com.intellij.idea.AppMode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.ide.bootstrap.hideSplash
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.getApplication
import com.intellij.util.io.createDirectories
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.ide.model.RdExistingSolution
import com.jetbrains.rd.ide.model.RdOpenSolution
import com.jetbrains.rd.ide.model.RdSolutionDescription
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.RdTemporarySolution
import com.jetbrains.rd.ide.model.RdVirtualSolution
import com.jetbrains.rd.platform.rdEarlyProjectDir
import com.jetbrains.rd.util.reactive.getValueOrThrow
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rider.actions.RiderActionsBundle
import com.jetbrains.rider.projectView.fus.SolutionLifecycleCollector
import com.jetbrains.rider.projectView.projectTypes.RiderProjectTypesManager
import com.jetbrains.rider.projectView.solutionFileTypes.SolutionFileTypesHelper
import com.jetbrains.rider.projectView.utils.CandidateChooserDialog
import com.jetbrains.rider.projectView.utils.CandidateFilesFinder
import com.jetbrains.rider.services.security.TrustedSolutionStore
import com.jetbrains.rider.usages.RiderProjectViewBundle
import com.jetbrains.rider.util.FileCleanupUtil
import java.awt.event.ActionEvent
import java.io.File
import java.nio.file.AccessDeniedException
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JLabel
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.OnErrorResult
import kotlin.io.path.copyToRecursively
import kotlin.io.path.name
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

object SolutionManager {

    private val logger: Logger = Logger.getInstance(SolutionManager::class.java)

    /**
     * Used twice: as the solution-level folder that holds per-solution subfolders, and as the
     * folder inside the project directory given to the platform.
     */
    private const val IDEA_DIR_NAME = ".idea"

    /**
     * Written only in openIdeaProject, keyed by the exact project directory handed to the
     * platform. Entries are overwritten on reopen and are never removed here.
     */
    private val projectDirToSolutionPathMapping = mutableMapOf<Path, String>()

    /**
     * Directories are rejected before the type helper is asked, so a folder whose name ends like a
     * solution file never counts.
     */
    fun isSolutionFile(file: VirtualFile): Boolean {
        return !file.isDirectory && SolutionFileTypesHelper.getInstance().isSolutionFile(file)
    }

    fun isSolutionFile(file: File): Boolean {
        return !file.isDirectory && SolutionFileTypesHelper.getInstance().isSolutionFile(file)
    }

    /**
     * Passed as the predicate to CandidateFilesFinder in openDirectoryInteractive.
     */
    private fun matchesSolutionFile(file: File): Boolean {
        return isSolutionFile(file)
    }

    fun isProjectFile(file: VirtualFile): Boolean {
        return !file.isDirectory && RiderProjectTypesManager.getInstance().isKnownProjectFile(file)
    }

    fun isProjectFile(file: File): Boolean {
        return !file.isDirectory && RiderProjectTypesManager.getInstance().isKnownProjectFile(file)
    }

    /**
     * Predicate for the fallback project search in openDirectoryInteractive.
     */
    private fun matchesProjectFile(file: File): Boolean {
        return isProjectFile(file)
    }

    fun isSolutionOrProjectFile(file: VirtualFile): Boolean {
        return isSolutionFile(file) || isProjectFile(file)
    }

    /**
     * Lookup is by Path equality, so the key must match what openIdeaProject stored, for example
     * solutionDir/.idea/.idea.App. Returns null for directories not opened through this object in
     * this process.
     */
    fun getSolutionPathByProjectDir(projectDir: Path): String? {
        return projectDirToSolutionPathMapping[projectDir]
    }

    suspend fun openExistingSolution(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        solutionFile: VirtualFile,
        restorePackages: Boolean = true
    ): Project? {
        // Same as the overload below with forceConsiderTrusted = false.
        return openExistingSolution(projectToClose, forceOpenInNewFrame, solutionFile, restorePackages, false)
    }

    suspend fun openExistingSolution(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        solutionFile: VirtualFile,
        restorePackages: Boolean = true,
        forceConsiderTrusted: Boolean = false
    ): Project? {
        // Checked only when JVM assertions are enabled. Without them, a non-solution file still
        // goes on to build an existing-solution description.
        assert(isSolutionFile(solutionFile))
        val solution = SolutionDescriptionFactory.existing(solutionFile.path)
        return openSolution(
            projectToClose,
            forceOpenInNewFrame,
            forceConsiderTrusted,
            RdOpenSolution(solution, restorePackages)
        )
    }

    suspend fun openExistingProject(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        projectFile: VirtualFile,
        restorePackages: Boolean = true,
        forceConsiderTrusted: Boolean = false
    ): Project? {
        assert(isProjectFile(projectFile))
        // VirtualFile.nameWithoutExtension cuts at the last dot, so a folder named "My.App" yields
        // the solution name "My".
        val solution = SolutionDescriptionFactory.virtual(
            projectFile.parent.nameWithoutExtension, // "B/A.csproj" -> "B"
            projectFile.parent.path,
            listOf(projectFile.path),
        )

        return openSolution(
            projectToClose,
            forceOpenInNewFrame,
            forceConsiderTrusted,
            RdOpenSolution(solution, restorePackages)
        )
    }

    suspend fun openExistingProjects(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        projectFiles: List<VirtualFile>,
        restorePackages: Boolean = true,
        baseDirectory: VirtualFile? = null,
        forceConsiderTrusted: Boolean = false
    ): Project? {
        assert(projectFiles.any())
        assert(projectFiles.all { isProjectFile(it) })
        // With no explicit base, the common ancestor of all files is used. A single file's
        // ancestor is the file itself, so its parent is taken. If there is no common ancestor,
        // nothing is opened and null is returned.
        val baseDir = baseDirectory
            ?: VfsUtil.getCommonAncestor(projectFiles)?.let { if (it.isDirectory) it else it.parent }
            ?: return null
        val solution = SolutionDescriptionFactory.virtual(
            baseDir.name,
            baseDir.path,
            projectFiles.map { it.path },
        )
        return openSolution(
            projectToClose,
            forceOpenInNewFrame,
            forceConsiderTrusted,
            RdOpenSolution(solution, restorePackages)
        )
    }

    suspend fun openExistingSolutionOrProject(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        solutionOrProjectFile: VirtualFile,
        restorePackages: Boolean = true
    ): Project? {
        assert(isSolutionOrProjectFile(solutionOrProjectFile))
        // The solution check comes first, so a file that matches both helpers opens as a solution.
        if (isSolutionFile(solutionOrProjectFile))
            return openExistingSolution(
                projectToClose,
                forceOpenInNewFrame,
                solutionOrProjectFile,
                restorePackages
            )

        if (isProjectFile(solutionOrProjectFile))
            return openExistingProject(
                projectToClose,
                forceOpenInNewFrame,
                solutionOrProjectFile,
                restorePackages,
                false
            )

        // Reached only when neither check matches, which the assertion above rules out when
        // assertions are on.
        return null
    }

    suspend fun openExistingSolutionOrProjectInteractive(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        solutionOrProjectFiles: List<VirtualFile>,
        restorePackages: Boolean = true
    ): Project? {
        assert(solutionOrProjectFiles.any())
        assert(solutionOrProjectFiles.all { isSolutionOrProjectFile(it) })

        // Project files are ignored whenever at least one solution file is in the list.
        val solutions = solutionOrProjectFiles.filter { isSolutionFile(it) }
        val solution = solutions.singleOrNull()
        if (solution != null)
            // Exactly one solution file opens without asking.
            return openExistingSolution(projectToClose, forceOpenInNewFrame, solution, restorePackages)

        if (solutions.any()) {
            // Two or more solution files: the chooser runs modally on the EDT. Any result other
            // than OpenSolution yields null.
            val dialog = withContext(Dispatchers.EDT) { CandidateChooserDialog(solutions).showStartUpDialog() }
            return when (dialog.result) {
                CandidateChooserDialog.Result.OpenSolution -> openExistingSolution(
                    projectToClose,
                    forceOpenInNewFrame,
                    dialog.candidate,
                    restorePackages
                )
                else -> null
            }
        }

        val projects = solutionOrProjectFiles.filter { isProjectFile(it) }
        if (projects.any())
            // No solution files: all project files are combined into one virtual solution rooted
            // at their common ancestor.
            return openExistingProjects(projectToClose, forceOpenInNewFrame, projects, restorePackages)

        return null
    }

    suspend fun openFile(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        file: VirtualFile,
        forceConsiderTrusted : Boolean = false
    ): Project? {
        // A plain file opens its containing folder.
        val baseDirectory = if (file.isDirectory) file else file.parent
        // An empty project list makes openSolution set performMigrationToRootDirectory. The folder
        // itself then becomes the project directory and trust target.
        val solution = SolutionDescriptionFactory.virtual(
            baseDirectory.name,
            baseDirectory.path,
            emptyList(),
        )
        // Packages are never restored for a plain folder.
        return openSolution(projectToClose, forceOpenInNewFrame, forceConsiderTrusted, RdOpenSolution(solution, false))
    }

    suspend fun openFiles(projectToClose: Project?, forceOpenInNewFrame: Boolean, files: List<VirtualFile>): Project? {
        assert(files.any())
        // Same base-directory rule as openExistingProjects, but the files are not treated as
        // projects.
        val baseDirectory = VfsUtil.getCommonAncestor(files)
            ?.let { if (it.isDirectory) it else it.parent }
            ?: return null
        val solution = SolutionDescriptionFactory.virtual(
            baseDirectory.name,
            baseDirectory.path,
            emptyList(),
        )
        return openSolution(projectToClose, forceOpenInNewFrame, strategy = RdOpenSolution(solution, false))
    }

    suspend fun openDirectoryInteractive(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        forceOpenSingleSolutionOrProject: Boolean,
        directory: VirtualFile,
        attachDirectoryToSolution: Boolean = true,
        forceConsiderTrusted : Boolean = false
    ): Project? {
        assert(directory.isDirectory)

        // singleOpen removes the prompt only when exactly one candidate is found. Remote-dev hosts
        // and headless runs cannot rely on a dialog, so they also open a lone candidate directly.
        val singleOpen = forceOpenSingleSolutionOrProject || AppMode.isRemoteDevHost() || getApplication().isHeadlessEnvironment
        // find solution files inside the directory
        val projectFiles = CandidateFilesFinder.findFilesInside(
            projectToClose,
            directory,
            RiderProjectViewBundle.message("SolutionManager.find.solutions"),
            ::matchesSolutionFile
        )

        // The first extension that accepts the found solution files takes over the whole
        // operation, and its result is returned as is.
        OpenDirectoryExtensions.EP_NAME.extensions.forEach { extension ->
            if (extension.isApplicable(projectFiles)) {
                return extension.openSolution(projectToClose, projectFiles, directory)
            }
        }

        val singleProjectFile = projectFiles.singleOrNull()
        // One solution without singleOpen still reaches the dialog below, because projectFiles is
        // non-empty.
        if (singleProjectFile != null && singleOpen)
            // restorePackages is not passed, so its default of true applies.
            return openExistingSolution(
                projectToClose,
                forceOpenInNewFrame,
                singleProjectFile,
                forceConsiderTrusted = forceConsiderTrusted
            )

        if (projectFiles.any()) {
            // Cancel returns null. OpenFile opens the directory as a folder. OpenSolution opens
            // the chosen candidate.
            val dialog = withContext(Dispatchers.EDT) { CandidateChooserDialog(directory, projectFiles).showStartUpDialog() }
            return when (dialog.result) {
                CandidateChooserDialog.Result.Cancel -> null
                CandidateChooserDialog.Result.OpenFile -> openFile(projectToClose, forceOpenInNewFrame, directory, forceConsiderTrusted)
                CandidateChooserDialog.Result.OpenSolution -> {
                    val project = openExistingSolution(
                        projectToClose,
                        forceOpenInNewFrame,
                        dialog.candidate,
                        forceConsiderTrusted = forceConsiderTrusted
                    )

                    if (project == null)
                        return null

                    // When the chosen solution sits in a subfolder of the picked directory, its
                    // directory differs from the picked one. The picked directory is then attached
                    // on the EDT so its other content stays visible.
                    if (project.guessProjectDir() != directory && attachDirectoryToSolution)
                        withContext(Dispatchers.EDT){ attachDirectory(directory, project) }

                    return project
                }
            }
        }

        // fallback - prompt to open projects
        val fallbackProjects = CandidateFilesFinder.findFilesInside(
            projectToClose,
            directory,
            RiderProjectViewBundle.message("SolutionManager.find.projects"),
            ::matchesProjectFile
        );

        // Extensions get the same first-applicable-wins chance for project files.
        OpenDirectoryExtensions.EP_NAME.extensions.forEach { extension ->
            if (extension.isApplicable(fallbackProjects)) {
                return extension.openProject(projectToClose, fallbackProjects, directory)
            }
        }

        val fallbackSingle = fallbackProjects.singleOrNull()
        if (fallbackSingle != null && singleOpen)
            return openExistingProject(projectToClose, forceOpenInNewFrame, fallbackSingle, forceConsiderTrusted = forceConsiderTrusted)


        if (fallbackProjects.any()) {
            // The dialog only shows the count. OpenProjects opens all found projects as one
            // virtual solution rooted at the picked directory, not at their common ancestor.
            val dialog = withContext(Dispatchers.EDT) { OpenProjectsDialog(directory, fallbackProjects.size).showStartUpDialog() }
            return when (dialog.result) {
                OpenProjectsDialog.Result.Cancel -> null
                OpenProjectsDialog.Result.OpenDirectory -> openFile(projectToClose, forceOpenInNewFrame, directory, forceConsiderTrusted)
                OpenProjectsDialog.Result.OpenProjects -> openExistingProjects(projectToClose, forceOpenInNewFrame, fallbackProjects, baseDirectory = directory, forceConsiderTrusted = forceConsiderTrusted)
            }
        }

        // if non found, just opens provided directory as 'open file/directory'
        return openFile(projectToClose, forceOpenInNewFrame, directory, forceConsiderTrusted)
    }

    suspend fun openTemporarySolution(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        name: String,
        tag: String? = null
    ): Project? {
        // Produces a folder per second, for example
        // RiderEmptySolutions/<dd_MM_yyyy__HH_mm_ss>/name under the temp directory. Two calls with
        // the same name in the same second share a folder.
        val dtf = DateTimeFormatter.ofPattern("dd_MM_yyyy__HH_mm_ss")
        val solutionDirectory = File(FileUtil.getTempDirectory())
            .resolve("RiderEmptySolutions")
            .resolve(dtf.format(LocalDateTime.now()))
            .resolve(name)

        solutionDirectory.mkdirs()
        // The optional tag is passed unchanged into the temporary solution description.
        val solution = RdTemporarySolution(name, solutionDirectory.path, tag)
        return openSolution(
            projectToClose,
            forceOpenInNewFrame,
            strategy = RdOpenSolution(
                solution,
                restorePackages = false
            )
        )
    }

    suspend fun openSolution(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        strategy: RdSolutionOpenStrategy,
    ): Project? {
        // Keeps the trust check on.
        return openSolution(projectToClose, forceOpenInNewFrame, false, strategy)
    }

    /**
     * Opens the solution described by [strategy], or focuses its window if it is already open.
     *
     * @param projectToClose previous project in this window, if any.
     * @param forceConsiderTrusted true skips the trust check of the solution directory.
     * @param strategy wrapper for [RdSolutionDescription], describes how to open the solution.
     * @return the opened project, or null if opening was interrupted.
     */
    suspend fun openSolution(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        forceConsiderTrusted: Boolean,
        strategy: RdSolutionOpenStrategy,
    ): Project? {
        // Throws on the EDT. Callers must run this from a background coroutine because it suspends
        // for dialogs and the platform's project opening.
        ThreadingAssertions.assertBackgroundThread()
        val solutionDescription = strategy.description
        // Any single extension returning false stops the whole opening. The result is null, or
        // ProcessCanceledException inside throwPCEToCancelLoading.
        for(se in SolutionManagerExtensions.EP_NAME.extensions){
            if(!se.shouldOpenSolution(solutionDescription)){
                logger.info("Extension point '$se' has interrupted the solution loading process")
                return throwIfLoadingCancelled()
            }
        }
        // An already open project with an equal description has its window brought forward instead
        // of a second copy being opened.
        val openProject = findOpenProject(solutionDescription)
        if (openProject != null) {
            focusProjectWindow(openProject)
            return openProject
        }
        val info = when (solutionDescription) {
            is RdExistingSolution -> {
                // For directory "/src/App" and name "App.sln", solutionFile is /src/App/App.sln.
                // getValueOrThrow throws if the name is not set.
                val solutionFile =
                    File(solutionDescription.solutionDirectory).resolve(solutionDescription.solutionName.getValueOrThrow())
                val solutionName = solutionFile.nameWithoutExtension
                // The helper derives the per-solution folder suffix from the base name and
                // extension "sln".
                val ideaName = SolutionFileTypesHelper.getInstance()
                    .getSolutionIdeaName(solutionName, solutionFile.extension)
                // The solution directory is taken from the file's parent, so a name containing a
                // subpath moves it below solutionDirectory.
                Info(solutionFile.parentFile.toPath(), solutionName, ideaName)
            }

            is RdVirtualSolution -> Info(
                Path.of(solutionDescription.solutionDirectory),
                solutionDescription.solutionName,
                "${solutionDescription.solutionName}.dir",
                solutionDescription.projectFilePaths.isEmpty()
            )

            is RdTemporarySolution -> Info(
                Path.of(solutionDescription.solutionTempDirectory),
                solutionDescription.solutionName,
                solutionDescription.solutionName
            )

            else -> return null
        }
        // Destructuring follows the Info constructor order.
        val (solutionDir, solutionName, solutionIdeaName, performMigrationToRootDirectory) = info
        // The missing-directory notice runs on the EDT and is handled like an interruption.
        if (Files.notExists(solutionDir)) {
            withContext(Dispatchers.EDT) { onMissingSolutionDirectory(solutionDir) }
            return throwIfLoadingCancelled()
        }
        // For /src/App and idea name "App", this is /src/App/.idea/.idea.App.
        val ideaDirectory = solutionDir.resolve(IDEA_DIR_NAME).resolve(".idea.$solutionIdeaName")

        // Folder-only virtual solutions use the solution directory itself as project directory and
        // trust target, and the old .idea/.idea.<name>.dir location becomes the migration source.
        // All other kinds use the per-solution folder and migrate nothing.
        val (trustedFile, oldDirectoryPath) = if (performMigrationToRootDirectory)
            Pair(solutionDir, ideaDirectory)
        else
            Pair(ideaDirectory, null)
        // The trust check runs on the EDT because it may show UI. forceConsiderTrusted
        // short-circuits it entirely.
        val solutionTrusted = forceConsiderTrusted ||
                withContext(Dispatchers.EDT) { isSolutionTrusted(trustedFile, oldDirectoryPath, solutionDir, solutionDescription) }
        if (!solutionTrusted) {
            logger.info("TrustedSolutionManager has interrupted the solution loading process")
            return throwIfLoadingCancelled()
        }
        // After a positive decision, trust is recorded both in the Rider store for the project
        // directory and in the platform TrustedPaths for the solution directory, before anything
        // is written or opened.
        TrustedSolutionStore.getInstance().assumeTrusted(trustedFile)
        val trustedPaths = TrustedPaths.getInstance()
        trustedPaths.setProjectPathTrusted(solutionDir, true)

        return try {
            // The full description is pretty-printed into the log before opening.
            val sb = PrettyPrinter()
            strategy.description.print(sb)
            logger.info("Open Solution: \n$sb")
            openIdeaProject(
                projectToClose,
                forceOpenInNewFrame,
                trustedFile,
                solutionName,
                oldDirectoryPath,
                strategy
            )
        } catch (e: AccessDeniedException) {
            logger.warn(e)
            // Access errors get an OS-specific message instead of the raw exception text.
            val message = when {
                SystemInfo.isWindows -> RiderProjectViewBundle.message("SolutionManager.dialog.message.access.win")
                else -> RiderProjectViewBundle.message("SolutionManager.dialog.message.access.unix")
            }
            showErrorDialog(message)
            // Both handlers rethrow after the dialog, so callers still see the failure.
            throw e
        } catch (e: Exception) {
            logger.error(e)
            showErrorDialog(e.localizedMessage)
            throw e
        }
    }

    private suspend fun showErrorDialog (@Nls message: String) {
        // The error dialog is always shown on the EDT, whichever thread the failure happened on.
        withContext(Dispatchers.EDT) {
            showErrorMessage(message)
        }
    }
    /**
     * While true, interruptions throw instead of returning null. It is set and reset only by
     * throwPCEToCancelLoading.
     */
    private var shouldThrowPCEToCancelLoading = false

    /**
     * Runs [action]; while it runs, an interrupted solution opening throws [ProcessCanceledException]
     * instead of returning null.
     */
    suspend fun <T> throwPCEToCancelLoading(action: suspend () -> T) = try {
        // The finally block resets the flag even if action throws, so later calls outside the
        // wrapper return null again.
        shouldThrowPCEToCancelLoading = true
        action()
    } finally {
        shouldThrowPCEToCancelLoading = false
    }

    /**
     * Shared exit for every interruption path in openSolution: veto, missing directory, and
     * untrusted solution.
     */
    private fun throwIfLoadingCancelled(): Project? {
        if(shouldThrowPCEToCancelLoading)
            throw ProcessCanceledException()
        else
            return null
    }

    private fun findOpenProject(description: RdSolutionDescription): Project? {
        // Before the project manager exists, no project can be open, so null is returned without
        // creating it.
        val projectManager = ProjectManager.getInstanceIfCreated() ?: return null
        return projectManager.openProjects.firstOrNull {
            // The default project and projects without a solution are skipped. Descriptions are
            // compared with isSolutionDescriptionsEqual.
            !it.isDefault && it.hasSolution && isSolutionDescriptionsEqual(
                it.solutionDescription,
                description
            )
        }
    }

    @OptIn(ExperimentalPathApi::class)
    private suspend fun openIdeaProject(
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean,
        projectDir: Path,
        projectName: String,
        migrationDir: Path?,
        strategy: RdSolutionOpenStrategy
    ): Project? {
        // True when the parent folder is named .idea, ignoring case. For example,
        // /src/App/.idea/.idea.App is a per-solution folder, while a folder-only solution's own
        // directory is not.
        val isRootDirectory = projectDir.parent.name.equals(IDEA_DIR_NAME, ignoreCase = true)

        // The per-solution folder may not exist yet on a first open, so it is created before
        // anything is copied or opened in it.
        if (isRootDirectory && Files.notExists(projectDir)) {
            projectDir.createDirectories()
        }

        // For example /src/App/.idea/.idea.App/.idea, the directory the platform keeps its
        // settings in.
        val ideaDir = projectDir.resolve(IDEA_DIR_NAME)

        if (migrationDir != null && Files.exists(migrationDir)) {
            logger.info("Migrate '$migrationDir' -> '$ideaDir'...")
            try {
                val oldDirectory = migrationDir.resolve(IDEA_DIR_NAME)
                // Copies the old settings without overwriting existing files. A failing entry
                // skips its subtree, and any other failure is only logged, so opening goes on.
                oldDirectory.copyToRecursively(ideaDir, followLinks = false, overwrite = false,
                    onError = ::onCopyError)
                logger.info("Migration completed")
            } catch (t: Throwable) {
                logger.warn("Migration failed", t)
            }
        }

        // Only per-solution folders get these module and content files removed before opening,
        // including an .iml named after the folder.
        if (isRootDirectory) {
            FileCleanupUtil.cleanupFile(ideaDir.resolve("modules.xml"), logger)
            FileCleanupUtil.cleanupFile(ideaDir.resolve("contentModel.xml"), logger)
            FileCleanupUtil.cleanupFile(ideaDir.resolve("riderModule.iml"), logger)
            FileCleanupUtil.cleanupFile(ideaDir.resolve("${projectDir.name}.iml"), logger)
            FileCleanupUtil.cleanupFile(projectDir.resolve("riderModule.iml"), logger)
        }

        // Each extension may name further paths under ideaDir to delete first.
        for (se in SolutionManagerExtensions.EP_NAME.extensions) {
            se.cleanupBeforeOpen(ideaDir).forEach { path ->
                logger.info("Extension point '$se': cleanup '$path'...")
                FileCleanupUtil.cleanupFile(path, logger)
            }
        }

        // Computed after migration and cleanup, so migrated settings make the project count as
        // existing. In that case the default project is not used as a template.
        val isNewProject = Files.notExists(ideaDir)
        // The default project is never passed as the project to close.
        val projectToCloseOrNull = projectToClose.takeIf { it?.isDefault != true }
        val openProjectTask = OpenProjectTask {
            this.forceOpenInNewFrame = forceOpenInNewFrame
            this.projectToClose = projectToCloseOrNull
            this.isNewProject = isNewProject
            this.useDefaultProjectAsTemplate = isNewProject
            this.project = null
            this.projectName = projectName
            this.showWelcomeScreen = true
            // Runs for the new Project before the platform initializes it. It stores the directory
            // under rdEarlyProjectDir and runs SolutionInitializer with the strategy.
            this.beforeInit = { initSolutionProject(projectDir, strategy, it) }
        }

        // The window being replaced is focused, or else the last focused frame's project, so the
        // opening happens relative to that window.
        if (projectToCloseOrNull != null)
            focusProjectWindow(projectToCloseOrNull)
        else
            IdeFocusManager.getGlobalInstance().lastFocusedFrame?.project?.let { focusProjectWindow(it) }

        // Stored before opening so lookups made while the project opens can find it. The entry
        // stays even if opening returns null.
        projectDirToSolutionPathMapping[projectDir] = strategy.path
        val openedProject = ProjectManagerEx.getInstanceEx().openProjectAsync(projectDir, openProjectTask)

        if (openedProject != null) {
            // Only a successfully opened project is marked trusted and reported to usage
            // statistics.
            openedProject.setTrusted(true)
            SolutionLifecycleCollector.logOpenSolution(openedProject)
        }
        return openedProject
    }

    private suspend fun focusProjectWindow(project: Project){
        withContext(Dispatchers.EDT){ focusWindow(project) }
    }

    /**
     * The splash screen is hidden first, and the dialog is shown modally. Callers read result
     * after this returns.
     */
    private fun <TDialog : DialogWrapper> TDialog.showStartUpDialog(): TDialog {
        hideSplash()
        show()
        this.disposeIfNeeded()
        return this
    }

    /**
     * Logs the failed source and target, then skips that entry's subtree so the rest of the copy
     * continues.
     */
    private fun onCopyError(path1: Path, path: Path, exception: Exception): OnErrorResult {
        logger.warn("Can't copy file '$path1' -> '$path'", exception)
        return OnErrorResult.SKIP_SUBTREE
    }

    private fun initSolutionProject(
        projectDir: Path,
        strategy: RdSolutionOpenStrategy,
        project: Project
    ) {
        // The directory is stored as a string under rdEarlyProjectDir before SolutionInitializer
        // runs.
        project.putUserData(rdEarlyProjectDir, projectDir.toString())
        SolutionInitializer.initSolution(project, strategy)
    }

    /**
     * performMigrationToRootDirectory is set only for virtual solutions without project files.
     */
    private data class Info(
        val solutionDir: Path,
        val solutionName: String,
        val solutionIdeaName: String,
        val performMigrationToRootDirectory: Boolean = false
    )

    /**
     * IDE-modal and not tied to any project, so it can be shown at startup before a project window
     * exists.
     */
    class OpenProjectsDialog(
        val directory: VirtualFile,
        projectsCount: Int
    ) : DialogWrapper(null, null, true, DialogWrapper.IdeModalityType.IDE) {

        /**
         * Declared before the init block, so it is ready when init() calls createCenterPanel.
         */
        private val panel = BorderLayoutPanel().apply {
            addToCenter(
                JLabel(
                    RiderProjectViewBundle.message(
                        "SolutionManager.label.dir.contains.n.projects",
                        directory.name,
                        projectsCount
                    )
                )
            )
        }

        init {
            title = RiderProjectViewBundle.message("SolutionManager.dialog.title.open.project")
            // init() builds the UI from createCenterPanel and the action methods, so title and
            // panel must already be set.
            init()
        }

        /**
         * Stays Cancel when the dialog is closed by Cancel or the window close button.
         */
        var result = Result.Cancel

        override fun createCenterPanel(): BorderLayoutPanel {
            return panel
        }

        override fun doOKAction() {
            result = Result.OpenProjects
            // Both non-cancel choices close with OK_EXIT_CODE, so callers must look at result
            // rather than the exit code.
            close(OK_EXIT_CODE)
        }

        override fun createActions(): Array<Action> {
            return arrayOf(okAction, cancelAction)
        }

        override fun createLeftSideActions(): Array<Action> {
            // A left-side button that opens the directory as a plain folder instead of its
            // projects.
            return arrayOf(object : AbstractAction(RiderActionsBundle.message("action.just.open.the.directory.text", directory.name)) {
                override fun actionPerformed(e: ActionEvent) {
                    result = Result.OpenDirectory
                    close(OK_EXIT_CODE)
                }
            })
        }

        enum class Result {
            OpenProjects,
            OpenDirectory,
            Cancel
        }
    }
}
