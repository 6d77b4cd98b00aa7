package com.jetbrains.rider.projectView.projectTypes

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class RiderProjectTypesManager {
    private val projectExtensions = setOf("csproj", "vbproj", "fsproj", "vcxproj", "sqlproj", "proj", "esproj", "shproj", "njsproj", "pyproj", "dcproj")

    fun isKnownProjectFile(file: VirtualFile): Boolean = file.extension?.lowercase() in projectExtensions
    fun isKnownProjectFile(file: File): Boolean = file.extension.lowercase() in projectExtensions

    companion object {
        private val instance = RiderProjectTypesManager()
        fun getInstance(): RiderProjectTypesManager = instance
    }
}
