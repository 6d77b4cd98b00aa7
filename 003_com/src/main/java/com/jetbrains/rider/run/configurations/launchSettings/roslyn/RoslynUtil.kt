package com.jetbrains.rider.run.configurations.launchSettings.roslyn

import java.io.File

object RoslynUtil {
    /** The project a Roslyn component profile targets, relative to the project that holds the profile. */
    fun getFullTargetProjectFile(targetProject: String?, projectFilePath: String?): File? {
        if (targetProject.isNullOrBlank()) return null
        val target = File(targetProject)
        if (target.isAbsolute) return target.normalize()
        val base = projectFilePath?.let { File(it).parentFile } ?: return null
        return base.resolve(targetProject.replace('\\', File.separatorChar)).normalize()
    }
}
