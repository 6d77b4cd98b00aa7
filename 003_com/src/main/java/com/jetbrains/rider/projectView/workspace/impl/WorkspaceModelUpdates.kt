package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.solution
import com.intellij.platform.workspace.storage.MutableEntityStorage
import java.util.concurrent.ConcurrentLinkedQueue

suspend fun Project.updateWorkspaceModelSuspending(updater: (MutableEntityStorage) -> Unit) {
    WorkspaceModel.getInstance(this).updateProjectModel("Rider workspace model update") { updater(it) }
}

/**
 * The updater that fills the workspace model from the backend's project model. Callbacks wait
 * until the model was filled once, that is until the backend reports the project model ready.
 */
@Service(Service.Level.PROJECT)
class WorkspaceModelUpdater(private val project: Project) {
    @Volatile
    var isReady: Boolean = false
        private set
    private val pending = ConcurrentLinkedQueue<() -> Unit>()

    init {
        project.solution.riderSolutionLifecycle.isProjectModelReady.whenTrue(project.lifetime) { markReady() }
    }

    fun doWhenReady(action: () -> Unit) {
        if (isReady) action() else {
            pending += action
            if (isReady) runPending()
        }
    }

    fun markReady() {
        isReady = true
        runPending()
    }

    private fun runPending() {
        while (true) (pending.poll() ?: return)()
    }

    companion object {
        fun getInstance(project: Project): WorkspaceModelUpdater = project.getService(WorkspaceModelUpdater::class.java)
    }
}

abstract class WorkspaceUserModelUpdaterInfo {
    abstract val attachedFoldersCount: Int
}
