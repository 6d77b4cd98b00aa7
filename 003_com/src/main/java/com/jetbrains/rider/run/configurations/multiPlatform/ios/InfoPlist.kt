package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.rider.model.RunnableProject
import java.io.File

/**
 * The Info.plist of an Apple-platform project: the platform folder's own one first
 * (Platforms/iOS/Info.plist, Platforms/MacCatalyst/Info.plist…, as MAUI projects keep them), else
 * the one beside the project file. Only the plain XML format is read.
 */
object InfoPlist {
    private fun platformFolder(type: ApplePlatformType): String = when (type) {
        ApplePlatformType.IOS -> "iOS"
        ApplePlatformType.MACOS -> "MacOS"
        ApplePlatformType.MACCATALYST -> "MacCatalyst"
    }

    fun fromRunnableProject(runnableProject: RunnableProject, vararg platforms: ApplePlatformType): Plist? {
        val projectDir = File(runnableProject.projectFilePath).parentFile ?: return null
        val candidates = platforms.map { File(projectDir, "Platforms/${platformFolder(it)}/Info.plist") } + File(projectDir, "Info.plist")
        return candidates.firstOrNull { it.isFile }?.let { read(it) }
    }

    /** The top-level string, boolean and number values of an XML property list, and its arrays of them as lists of their text. */
    fun read(file: File): Plist? {
        val text = runCatching { file.readText() }.getOrNull() ?: return null
        val values = LinkedHashMap<String, Any?>()
        val entry = Regex("<key>([^<]*)</key>\\s*(?:<string>([^<]*)</string>|<(true|false)\\s*/>|<integer>([^<]*)</integer>|<array>([\\s\\S]*?)</array>)")
        for (m in entry.findAll(text)) {
            val key = m.groupValues[1]
            values[key] = when {
                m.groupValues[3].isNotEmpty() -> m.groupValues[3] == "true"
                m.groupValues[4].isNotEmpty() -> m.groupValues[4]
                m.groupValues[5].isNotEmpty() -> Regex("<(?:string|integer)>([^<]*)</").findAll(m.groupValues[5]).map { it.groupValues[1] }.toList()
                else -> m.groupValues[2]
            }
        }
        return Plist(values)
    }
}
