package com.jetbrains.rider.projectView

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdSolutionDescription
import java.nio.file.Path

/**
 * Lets a plugin refuse to open a solution, or name files to clean up in its `.idea` folder first.
 */
interface SolutionManagerExtensions {
    fun shouldOpenSolution(description: RdSolutionDescription): Boolean = true
    fun cleanupBeforeOpen(dotIdeaDir: Path): List<Path> = emptyList()

    companion object {
        val EP_NAME = ExtensionPointName<SolutionManagerExtensions>("com.intellij.rider.solutionManagerExtensions")
    }
}

/**
 * Lets a plugin take over opening a folder whose solutions or projects it recognises.
 */
interface OpenDirectoryExtensions {
    fun isApplicable(files: List<VirtualFile>): Boolean
    suspend fun openSolution(projectToClose: Project?, solutionFiles: List<VirtualFile>, directory: VirtualFile): Project?
    suspend fun openProject(projectToClose: Project?, projectFiles: List<VirtualFile>, directory: VirtualFile): Project?

    companion object {
        val EP_NAME = ExtensionPointName<OpenDirectoryExtensions>("com.intellij.rider.openDirectoryExtensions")
    }
}
