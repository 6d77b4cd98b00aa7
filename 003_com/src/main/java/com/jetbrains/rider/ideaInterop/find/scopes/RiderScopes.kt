package com.jetbrains.rider.ideaInterop.find.scopes

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.rider.projectView.solutionDirectory

/** The files of the solution's folder (with [includeExternal], also those not in any project of it). */
class RiderSolutionScope(project: Project, val includeExternal: Boolean) : GlobalSearchScope(project) {
    private val root: VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(project.solutionDirectory)

    override fun contains(file: VirtualFile): Boolean = root != null && VfsUtilCore.isAncestor(root, file, false)
    override fun isSearchInModuleContent(aModule: com.intellij.openapi.module.Module): Boolean = true
    override fun isSearchInLibraries(): Boolean = includeExternal
    override fun getDisplayName(): String = "Solution"
}

/** The files under a folder outside the solution, which the IDE does not index. */
class RiderExternalScope(project: Project, val rootDirectory: VirtualFile?) : GlobalSearchScope(project) {
    override fun contains(file: VirtualFile): Boolean = rootDirectory != null && VfsUtilCore.isAncestor(rootDirectory, file, false)
    override fun isSearchInModuleContent(aModule: com.intellij.openapi.module.Module): Boolean = false
    override fun isSearchInLibraries(): Boolean = true
    override fun getDisplayName(): String = rootDirectory?.presentableUrl ?: "External"
}
