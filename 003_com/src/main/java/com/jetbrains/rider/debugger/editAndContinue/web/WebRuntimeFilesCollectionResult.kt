package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.virtualFile
import com.jetbrains.rider.RiderBundle
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.build.tasks.BuildTaskThrottler
import com.jetbrains.rider.debugger.editAndContinue.DocumentChange
import com.jetbrains.rider.debugger.editAndContinue.DocumentChangeType
import com.jetbrains.rider.debugger.editAndContinue.HotReloadFileProcessingResult
import com.jetbrains.rider.debugger.editAndContinue.HotReloadFilesCollectionResult
import com.jetbrains.rider.model.CustomTarget
import com.jetbrains.rider.projectView.workspace.containingProjectEntity
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities

class WebRuntimeFilesCollectionResult(
    private val project: Project,
    documentChanges: List<DocumentChange>,
    private val agentHost: BrowserRefreshAgentHost,
) : HotReloadFilesCollectionResult(documentChanges) {

    /**
     * Razor restarts are checked first, so a batch with an added .razor or .razor.css file pushes
     * nothing to the browser.
     */
    override suspend fun doProcessFiles(documentChanges: List<DocumentChange>): HotReloadFileProcessingResult {
        // A file changed several times in one batch appears once.
        val allFiles = documentChanges.map { it.file }.toSet()
        val addedFiles = documentChanges.filter { it.type == DocumentChangeType.ADDED }.map { it.file }.toSet()

        // added .razor and .razor.css files require a restart
        val razorErrors = collectRazorRestartMessages(addedFiles)

        if (razorErrors.isNotEmpty()) {
            return HotReloadFileProcessingResult.Failed(razorErrors)
        }

        // regular CSS files are pushed to the browser directly via the agent
        if (!updateRegularCssFiles(allFiles)) {
            return HotReloadFileProcessingResult.Failed(listOf(RiderBundle.message("HotReload.css.update.failed.message")))
        }   

        // scoped CSS requires an MSBuild run before it can be pushed
        if (!updateScopedCssFiles(allFiles)) {
            return HotReloadFileProcessingResult.Failed(listOf(RiderBundle.message("HotReload.scoped.css.update.failed.message")))
        }

        // Reached only when both CSS steps succeed. Also reached when no CSS changed, since both
        // helpers return true for no matching files.
        agentHost.notifyUpdated()

        return HotReloadFileProcessingResult.Succeeded
    }

    /**
     * Returns one message per added file; an empty list means no restart is needed.
     */
    private fun collectRazorRestartMessages(addedFiles: Set<VirtualFile>): List<String> {
        return addedFiles
            .filter { it.name.endsWith(".razor") || it.name.endsWith(".razor.css") }
            .map { RiderBundle.message("HotReload.razor.requires.restart.message", it.name) }
    }

    private suspend fun updateRegularCssFiles(allFiles: Set<VirtualFile>): Boolean {
        // get all css files.
        // exclude .razor.css files (as they are scoped css)
        val cssFiles = allFiles.filter { it.name.endsWith(".css") && !it.name.endsWith(".razor.css") }
        // No plain CSS changes counts as success, so the scoped step still runs.
        if (cssFiles.isEmpty()) {
            return true
        }

        // send the paths of the changed css files to the browser
        agentHost.applyStaticFileUpdates(cssFiles.map { it.path })
        return true
    }

    private suspend fun updateScopedCssFiles(allFiles: Set<VirtualFile>): Boolean {
        // get all .razor.css files, these are where scoped css gets its name from
        val razorCssFiles = allFiles.filter { it.name.endsWith(".razor.css") }
        // Without .razor.css changes no MSBuild run is started.
        if (razorCssFiles.isEmpty()) {
            return true
        }

        // get the projects containing the .razor.css files
        val templateEntities = razorCssFiles.mapNotNull { file ->
            WorkspaceModel.getInstance(project).getProjectModelEntities(file, project).first().containingProjectEntity()
        }.distinct()
        // A duplicate project is built and named only once. Entities without a URL or file are
        // dropped, so this can be shorter than razorCssFiles. Example: App.csproj is built and
        // App.styles.css is sent.
        val templates = templateEntities.mapNotNull { it.url?.virtualFile }

        // to get MSBuild to regenerate scoped css, we need to trigger the right target
        val target = CustomTarget("GenerateComputedBuildStaticWebAssets")
        val parameters = BuildParameters(
            target = target,
            projectPaths = templates.map { it.path },
            autoSwitch = true,
            forceBuild = true
        )

        // build the containing projects, in order
        // this should regenerate scoped css
        val context = ModalityState.current().asContextElement()
        // The build must finish before the browser is updated. A failed build returns false, so no
        // stale CSS names are sent.
        val status = BuildTaskThrottler.getInstance(project).buildSequentially(parameters, context)
        val buildResult = status.msBuildStatus

        if (!buildResult) {
            return false
        }

        // to instruct the browser to update the scoped css (after the build is successful)
        agentHost.applyStaticFileUpdates(templates.map { it.nameWithoutExtension + ".styles.css" })
        return true
    }
}
