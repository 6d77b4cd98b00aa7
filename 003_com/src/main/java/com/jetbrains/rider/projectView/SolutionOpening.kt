package com.jetbrains.rider.projectView

import com.intellij.ide.impl.TrustedPaths
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.rd.ide.model.RdSolutionDescription
import com.jetbrains.rider.services.security.TrustedSolutionStore
import com.jetbrains.rider.usages.RiderProjectViewBundle
import com.jetbrains.rider.workspaceModel.WorkspaceUserModelUpdater
import java.io.File
import java.nio.file.Path

fun focusWindow(project: Project) {
    val frame = WindowManager.getInstance().getIdeFrame(project) ?: return
    (javax.swing.SwingUtilities.getWindowAncestor(frame.component))?.toFront()
}

fun showErrorMessage(message: String) {
    Messages.showErrorDialog(null, message, RiderProjectViewBundle.message("SolutionManager.dialog.title.open.solution"))
}

fun onMissingSolutionDirectory(solutionDirectory: Path) {
    showErrorMessage(RiderProjectViewBundle.message("SolutionManager.dialog.message.missing.directory", solutionDirectory.toString()))
}

fun attachDirectory(directory: VirtualFile, project: Project) {
    WorkspaceUserModelUpdater.getInstance(project).attachFolder(File(directory.path))
}

/**
 * A solution is trusted when its project folder was trusted before, or its solution folder lies in
 * a trusted place; else the user is asked.
 */
fun isSolutionTrusted(trustedFile: Path, oldDirectoryPath: Path?, solutionDir: Path, description: RdSolutionDescription): Boolean {
    val store = TrustedSolutionStore.getInstance()
    if (store.isTrusted(trustedFile) || oldDirectoryPath != null && store.isTrusted(oldDirectoryPath)) return true
    TrustedPaths.getInstance().getProjectPathTrustedState(solutionDir)?.let { return it }
    val answer = Messages.showYesNoDialog(null,
                                          RiderProjectViewBundle.message("SolutionManager.dialog.message.trust", solutionDir.toString()),
                                          RiderProjectViewBundle.message("SolutionManager.dialog.title.trust"),
                                          Messages.getQuestionIcon())
    return answer == Messages.YES
}
