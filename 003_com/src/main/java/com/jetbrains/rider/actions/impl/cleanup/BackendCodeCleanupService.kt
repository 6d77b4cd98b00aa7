package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vcs.checkin.CommitProblem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.CleanupProfileModel
import com.jetbrains.rider.model.CodeCleanupResult
import com.jetbrains.rider.model.Error
import com.jetbrains.rider.model.ProfileDescriptor
import com.jetbrains.rider.model.RdCodeCleanupRequest
import com.jetbrains.rider.model.RdRangedCodeCleanupItem
import com.jetbrains.rider.model.codeCleanupModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import kotlinx.coroutines.Dispatchers

@Service(Service.Level.PROJECT)
class BackendCodeCleanupService(private val project: Project) {
    private val model get() = project.solution.codeCleanupModel

    suspend fun runCodeCleanup(entities: List<ProjectModelEntity>, profileId: String,
                               customProfiles: List<String> = emptyList(),
                               ranges: Map<ProjectModelEntity, Array<TextRange>> = emptyMap(),
                               onlyChanges: Boolean = false): CodeCleanupResult {
        val items = entities.mapNotNull { entity ->
            val id = entity.getId(project) ?: return@mapNotNull null
            RdRangedCodeCleanupItem(id, ranges[entity]?.map { it.startOffset to it.endOffset } ?: emptyList())
        }
        FileDocumentManager.getInstance().saveAllDocuments()
        return model.runCleanup.startSuspending(Lifetime.Eternal, RdCodeCleanupRequest(items, profileId, customProfiles, onlyChanges))
    }

    /** Cleans up the project files among [files] (the commit's files) with the commit profile or [customProfiles]. */
    suspend fun runCodeCleanup(files: Collection<VirtualFile>, project: Project, profileId: String, customProfiles: List<String>): CodeCleanupResult {
        val workspaceModel = WorkspaceModel.getInstance(project)
        val entities = files.flatMap { workspaceModel.getProjectModelEntities(it, project) }.distinct()
        return runCodeCleanup(entities, profileId, customProfiles)
    }

    suspend fun getCodeCleanupProfiles(delayed: Boolean): Array<ProfileDescriptor> =
        model.getProfiles.startSuspending(Lifetime.Eternal, delayed).toTypedArray()

    fun getProfileDescription(lifetime: Lifetime, profileId: String, onLoaded: (CleanupProfileModel) -> Unit) {
        lifetime.launch(Dispatchers.Default) {
            val description = model.getProfileDescription.startSuspending(lifetime, profileId)
            com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater { if (lifetime.isAlive) onLoaded(description) }
        }
    }
}

@JvmName("getBackendCodeCleanupServiceOf")
fun getBackendCodeCleanupService(project: Project): BackendCodeCleanupService = project.service()

fun Project.getBackendCodeCleanupService(): BackendCodeCleanupService = getBackendCodeCleanupService(this)

/** A failed cleanup as a problem that stops the commit; a successful one as none. */
fun CodeCleanupResult?.toCommitProblem(): CommitProblem? = when (this) {
    is Error -> CommitProblem.createError(errorMessage)
    else -> null
}
