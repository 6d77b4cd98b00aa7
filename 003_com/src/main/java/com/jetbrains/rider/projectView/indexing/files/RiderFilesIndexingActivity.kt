/*
 * Keeps workspace model entities that add files to, or exclude them from, the file index,
 * following rules from the RiderFilesIndexingRuleProvider extension point. At startup execute
 * collects the rules and walks the repository view root or the solution directory. It then
 * replaces every entity tagged with RiderFilesIndexingEntitySource by a fresh set built from that
 * walk, and logs the duration. When at least one rule exists, Listener later runs newly created
 * files through the same rules and adds matching entities. Both paths use addFileSystemEntity,
 * passing a directory as recursive and a plain file as non-recursive.
 */
package com.jetbrains.rider.projectView.indexing.files

import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.jetbrains.rd.platform.diagnostics.getFullKey
import com.jetbrains.rd.platform.diagnostics.sendStructuredLog
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.ideaInterop.vfs.VfsIterator
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.utils.ProjectViewUtils
import com.jetbrains.rider.projectView.views.ProjectViewFSRootNodeService
import com.jetbrains.rider.projectView.workspace.impl.updateWorkspaceModelSuspending
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.FileSystemEntity

/**
 * Tagging with RiderFilesIndexingEntitySource is what lets runInitialIndexing later find and
 * replace these entities as one group.
 */
internal fun MutableEntityStorage.addFileSystemEntity(
    url: VirtualFileUrl,
    recursive: Boolean,
    exclude: Boolean
) {
    addEntity(FileSystemEntity.create(url, recursive, exclude, RiderFilesIndexingEntitySource))
}

class RiderFilesIndexingActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        // Each provider's rules are read on the main dispatcher, one provider at a time, and
        // flattened into one list.
        val rules = RiderFilesIndexingRuleProvider.EP_NAME.extensionList.flatMap { withContext(Dispatchers.Main) { it.rules(project) } }

        // Logs how long the initial indexing took, or whether it failed or was cancelled
        val key = "Initial custom files indexing"
        val startTime = System.nanoTime()
        // Set only in the catch, so exactly one log line is written: the catch's line on failure,
        // the finally's line on success.
        var reported = false
        try {
            try {
                runInitialIndexing(project, rules)
            } catch (e: Throwable) {
                // Both kinds of cancellation are reported as Cancelled and anything else as
                // Exception; the exception is rethrown either way.
                val kind = if (e !is ProcessCanceledException && e !is CancellationException) "Exception" else "Cancelled"
                reported = true
                // Elapsed nanoseconds divided by 1e6 and truncated give whole milliseconds, e.g.
                // 2,750,000 ns becomes 2.75 and logs as 2ms.
                logger.sendStructuredLog("<$kind> \"${getFullKey(key)}\"  time=${((System.nanoTime() - startTime) / 1e6).toLong()}ms\u200b\u200c\u200b")
                throw e
            }
        } finally {
            if (!reported) {
                logger.sendStructuredLog("<Measured> \"${getFullKey(key)}\"  time=${((System.nanoTime() - startTime) / 1e6).toLong()}ms\u200b\u200c\u200b")
            }
        }

        // The project is passed as the listener's disposable, so it goes away with the project;
        // with no rules it could add nothing, so it is not registered.
        if (rules.any()) {
            VirtualFileManager.getInstance().addAsyncFileListener(Listener(project, rules), project)
        }
    }

    private suspend fun runInitialIndexing(project: Project, rules: List<RiderFilesIndexingRule>) {
        withContext(Dispatchers.IO) {
            val toAdd = mutableListOf<VirtualFile>()
            val toExclude = mutableListOf<VirtualFile>()
            val file =
                if (ProjectViewUtils.isRepositoryViewEnabled()) ProjectViewFSRootNodeService.getInstance(project).root
                else getSolutionDirectory(project).toVirtualFile(true)

            // With no root found or no rules the lists stay empty, and the replace below then
            // removes all earlier entities of this source.
            if (file != null && rules.any()) {
                val vfsIterator = VfsIterator.create(project)
                if (vfsIterator != null) {
                    vfsIterator.visitFileOrDirectoryRecursively(file) { visitedFile ->
                        toAdd.addAll(rules.mapNotNull { it.getFileToIndex(visitedFile) }.distinct())
                        toExclude.addAll(rules.mapNotNull { it.getFileToExcludeFromIndex(visitedFile) }.distinct())
                        true
                    }
                }
            }

            val newIndexingEntities = MutableEntityStorage.create()

            val workspaceModel = project.serviceAsync<WorkspaceModel>()
            for (fileToAdd in toAdd) {
                newIndexingEntities.addFileSystemEntity(
                    fileToAdd.toVirtualFileUrl(workspaceModel.virtualFileUrlManager),
                    fileToAdd.isDirectory,
                    false
                )
            }
            for (fileToExclude in toExclude) {
                newIndexingEntities.addFileSystemEntity(
                    fileToExclude.toVirtualFileUrl(workspaceModel.virtualFileUrlManager),
                    fileToExclude.isDirectory,
                    true
                )
            }

            // replaceBySource swaps all entities matching the source filter for those built above
            // in one update, so entities from an earlier run are dropped rather than duplicated.
            project.updateWorkspaceModelSuspending {
                it.replaceBySource({ source -> source is RiderFilesIndexingEntitySource }, newIndexingEntities)
            }
        }
    }

    /**
     * Reacts to VFS changes after startup by running the rules on created files and adding
     * entities, without replacing existing ones.
     */
    class Listener(private val project: Project, private val rules: List<RiderFilesIndexingRule>) : AsyncFileListener {

        override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier {
            val toAdd = mutableListOf<VirtualFile>()
            val toExclude = mutableListOf<VirtualFile>()

            val listener = object : VirtualFileListener {
                override fun fileCreated(event: VirtualFileEvent) {
                    toAdd.addAll(rules.mapNotNull { it.getFileToIndex(event.file) }.distinct())
                    toExclude.addAll(rules.mapNotNull { it.getFileToExcludeFromIndex(event.file) }.distinct())
                }
            }
            // Only fileCreated is overridden, so the lists are filled by whichever adapter pass
            // reports creations. Both passes finish before the model update reads the lists: the
            // before pass here, the after pass at the start of afterVfsChange.
            BulkVirtualFileListenerAdapter(listener).before(events)

            return object : AsyncFileListener.ChangeApplier {
                override fun afterVfsChange() {
                    BulkVirtualFileListenerAdapter(listener).after(events)

                    val workspaceModel = WorkspaceModel.getInstance(project)
                    workspaceModel.updateProjectModel("Modify files indexing rules") { storage ->
                        for (fileToAdd in toAdd) {
                            storage.addFileSystemEntity(
                                fileToAdd.toVirtualFileUrl(workspaceModel.virtualFileUrlManager),
                                fileToAdd.isDirectory,
                                false
                            )
                        }

                        for (fileToExclude in toExclude) {
                            storage.addFileSystemEntity(
                                fileToExclude.toVirtualFileUrl(workspaceModel.virtualFileUrlManager),
                                fileToExclude.isDirectory,
                                true
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val logger = Logger.getInstance(RiderFilesIndexingActivity::class.java)
    }
}
