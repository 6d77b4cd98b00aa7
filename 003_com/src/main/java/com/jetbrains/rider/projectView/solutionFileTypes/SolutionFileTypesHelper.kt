package com.jetbrains.rider.projectView.solutionFileTypes

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class SolutionFileTypesHelper {
    private val solutionExtensions = setOf("sln", "slnx", "slnf")

    fun isSolutionFile(file: VirtualFile): Boolean = file.extension?.lowercase() in solutionExtensions
    fun isSolutionFile(file: File): Boolean = file.extension.lowercase() in solutionExtensions

    /**
     * The name of the solution's folder under .idea: a plain .sln keeps its name, other kinds add
     * their extension so that App.sln and App.slnf do not share one folder.
     */
    fun getSolutionIdeaName(solutionName: String, extension: String): String =
        if (extension.equals("sln", ignoreCase = true)) solutionName else "$solutionName.${extension.lowercase()}"

    companion object {
        private val instance = SolutionFileTypesHelper()
        fun getInstance(): SolutionFileTypesHelper = instance
    }
}
