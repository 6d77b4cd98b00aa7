package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rider.debugger.modulesView.AssemblyVersion

object RiderVersions {

    private val logger = Logger.getInstance(RiderVersions::class.java)

    /**
     * The first three parts come from the build number; only the fourth part depends on how the
     * IDE is running.
     */
    fun getExpectedBuildArtifactVersion(): AssemblyVersion {
        val appInfo = ApplicationInfoEx.getInstanceEx()
        val buildVersion = getBuildNumber()

        // The last part is -1 when running from sources, the EAP number for EAP builds and 0x10000 for releases
        val patch = if (PluginManagerCore.isRunningFromSources()) -1
                    else if (appInfo.isEAP) parseEapVersion(appInfo.fullVersion)
                    else 0x10000
        return AssemblyVersion(buildVersion.major, buildVersion.minor, buildVersion.build, patch)
    }

    fun getBuildNumber(): AssemblyVersion {
        // The minor version may hold several dot-separated parts; missing parts are taken from the micro and
        // patch versions
        val applicationInfo = ApplicationInfoEx.getInstanceEx()
        // Missing or non-numeric version parts become 0 rather than failing.
        val major = applicationInfo.majorVersion?.toIntOrNull() ?: 0
        val minorSplit = applicationInfo.minorVersion
            ?.split('.')
            ?: emptyList()
        var minor = 0
        if (minorSplit.any()) {
            minor = minorSplit[0].toIntOrNull() ?: 0
            if (minorSplit.size > 1) {
                // With minor "2.1" and micro "3", the result is major.2.1.3. With plain minor "2",
                // it is major.2.micro.patch.
                val build = minorSplit[1].toIntOrNull() ?: 0
                if (minorSplit.size > 2) {
                    val patch = minorSplit[2].toIntOrNull() ?: 0
                    return AssemblyVersion(major, minor, build, patch)
                }
                val patch = applicationInfo.microVersion?.toIntOrNull() ?: 0
                return AssemblyVersion(major, minor, build, patch)
            }
        }
        val build = applicationInfo.microVersion?.toIntOrNull() ?: 0
        val patch = applicationInfo.patchVersion?.toIntOrNull() ?: 0
        return AssemblyVersion(major, minor, build, patch)
    }

    // Returns the number that follows the "eap" marker in the full version, or -1 if there is none
    private fun parseEapVersion(fullVersion: String): Int {
        val eapMarker = fullVersion.indexOf("eap", ignoreCase = true)
        if (eapMarker == -1) {
            logger.warn("Unable to find eap marker inside full version $fullVersion")
            return -1
        }
        // Skips the three marker characters. For "1.0 EAP 7", the suffix is "7" and the result is
        // 7. A suffix not starting with a digit gives -1.
        val eapSuffix = fullVersion.drop(eapMarker + 3).trim()
        logger.info("IDE version: $fullVersion, eap suffix: $eapSuffix")
        val beta = eapSuffix.takeWhile { it.isDigit() }.toIntOrNull() ?: -1
        logger.info("EAP version: $beta")
        return beta
    }
}
