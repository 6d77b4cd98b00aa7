/*
 * Implements the Open action: a chooser that accepts one file or folder opens at the remembered
 * location or the user's home folder, then the choice is opened on a background coroutine.
 * openVirtualFile picks a branch by kind. A folder holding solution or project files opens those
 * files, and any other folder opens as a directory. A solution or project file opens as itself.
 * Any other file opens in the editor, first opening a project for it when none is open. Each
 * branch then stores a folder path under LAST_OPENED_SOLUTION_PATH, and update restyles the action
 * only on the welcome screen.
 */
package com.jetbrains.rider.projectView.actions.openExisting

import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.ActionsBundle
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.PathChooserDialog
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.projectView.SolutionManager

class RiderOpenAction : AnAction(AllIcons.Actions.MenuOpen), DumbAware {

    companion object {
        /**
         * PropertiesComponent key whose value is a folder path: the chosen folder itself, or the
         * parent folder of a chosen file.
         */
        const val LAST_OPENED_SOLUTION_PATH = "last_open_solution_path"
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project

        // withHideIgnored(false) keeps files the IDE ignores visible in the chooser.
        val fileChooserDesc = SolutionFileChooserDescriptor()
                .withHideIgnored(false)
        // Makes the dialog start at the target passed below instead of its own remembered last
        // path.
        fileChooserDesc.putUserData(PathChooserDialog.PREFER_LAST_OVER_EXPLICIT, false)

        val lastOpenedSolution = PropertiesComponent.getInstance().getValue(LAST_OPENED_SOLUTION_PATH)
        // With no stored path, or one that does not resolve to a virtual file, the chooser starts
        // in the user's home folder.
        val target = lastOpenedSolution?.toVirtualFile(true) ?: VfsUtil.getUserHomeDir()

        // project is null when no project is open, and is passed along as the project to close.
        FileChooser.chooseFile(fileChooserDesc, project, target) { file -> openFileInBackground(this, project, file)}
    }

    private suspend fun openVirtualFile(file: VirtualFile, projectToClose: Project?) {
        if (file.isDirectory) { // process like we are opening solution directory
            // Synchronous refresh that reloads the folder's children, so the listing below
            // reflects what is on disk now.
            VfsUtil.markDirtyAndRefresh(false, false, true, file)
            val children = file.children
            // Only direct children are checked; several matching files are passed together in one
            // call.
            val solutionOrProject = children.filter { SolutionManager.isSolutionOrProjectFile(it) }
            if (solutionOrProject.any()) { // treat as directory with solution or project file inside and open them
                SolutionManager.openExistingSolutionOrProjectInteractive(projectToClose, false, solutionOrProject)
                PropertiesComponent.getInstance().setValue(LAST_OPENED_SOLUTION_PATH, file.path)
                return
            }
            // else treat this directory as solution/project and try to open it or reopen it
            SolutionManager.openDirectoryInteractive(projectToClose, false, false, file)
            PropertiesComponent.getInstance().setValue(LAST_OPENED_SOLUTION_PATH, file.path)
            return
        }
        if (SolutionManager.isSolutionOrProjectFile(file)) { // this is a solution or project file
            SolutionManager.openExistingSolutionOrProject(projectToClose, false, file)
            PropertiesComponent.getInstance().setValue(LAST_OPENED_SOLUTION_PATH, file.parent.path)
            return
        }

        // With a project open, a plain file is just opened in that project's editor and no new
        // project is created.
        if (projectToClose != null) {
            openInEditor(projectToClose, file)
            PropertiesComponent.getInstance().setValue(LAST_OPENED_SOLUTION_PATH, file.parent.path)
            return
        }
        // else this is non solution|project file and no project is open, so open one for it first
        val project = SolutionManager.openFile(projectToClose, false, file)
        openInEditor(project, file)
        PropertiesComponent.getInstance().setValue(LAST_OPENED_SOLUTION_PATH, file.parent.path)
    }


    @Suppress("UnstableApiUsage")
    override fun update(e: AnActionEvent) {
        // In other places the action keeps the MenuOpen icon given in the constructor.
        if (e.place != ActionPlaces.WELCOME_SCREEN)
            return
        e.presentation.icon = AllIcons.Welcome.Open
        e.presentation.selectedIcon = AllIcons.Welcome.OpenSelected
        e.presentation.text = ActionsBundle.message("action.Tabbed.WelcomeScreen.OpenProject.text")
    }

    /**
     * Use it for opening documents, not for solutions.
     * It should be the last action in the file opening chain
     */
    private suspend fun openInEditor(project: Project?, file: VirtualFile) {
        // Callers run on a background coroutine, so the editor is opened after switching to the UI
        // context.
        if (project == null)
            return
        withUiContext {
            FileEditorManager.getInstance(project).openFile(file, true)
        }
    }

    @Suppress("UnstableApiUsage")
    private fun openFileInBackground(action: RiderOpenAction, project: Project?, file: VirtualFile) {
        // The eternal lifetime means the coroutine is tied to no project or action and is never
        // cancelled by them.
        Lifetime.eternal.launchBackground {
            action.openVirtualFile(file, project)
        }
    }

    /**
     * Flags allow choosing files and folders, but not jars or their contents, and only a single
     * selection.
     */
    private class SolutionFileChooserDescriptor : FileChooserDescriptor(true, true, false, false, false, false) {
    }
}
