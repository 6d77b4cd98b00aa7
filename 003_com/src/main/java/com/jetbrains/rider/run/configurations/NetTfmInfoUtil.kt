/*
 * Parses target framework monikers into NetTfmInfo, returning null for null, unmatched or
 * unparsable input. The string is tried against the .NET pattern first and then against the
 * Xamarin pattern. Each pattern must match the whole string. The overloads for RdTargetFrameworkId
 * parse its presentable name.
 */
package com.jetbrains.rider.run.configurations

import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.trace
import com.jetbrains.rd.util.warn
import com.jetbrains.rider.model.RdTargetFrameworkId
import kotlin.text.MatchResult

object NetTfmInfoUtil {
    private val logger = getLogger<NetTfmInfoUtil>()

    fun tryReadTfm(tfmString: String?): NetTfmInfo? {
        tfmString ?: return null

        val netTfmMatch = NET_TFM_REGEX.matchEntire(tfmString)
        if (netTfmMatch != null) {
            return parseNetTfm(netTfmMatch, tfmString)
        }

        val xamarinTfm = XAMARIN_TFM_REGEX.matchEntire(tfmString)
        if (xamarinTfm != null) {
            return parseXamarinTfm(xamarinTfm, tfmString)
        }

        return null
    }

    @JvmName("tryReadTfmOf")
    fun tryReadTfm(tfm: RdTargetFrameworkId): NetTfmInfo? = tryReadTfm(tfm.presentableName)

    private fun parseNetTfm(tfmMatchResult: MatchResult, tfmString: String): NetTfmInfo? {
        val dotNetVersion = tfmMatchResult.groups[1]?.value ?: return null
        // A version without a dot means .NET Framework: "net472" gives major 4 from its first
        // digit, while "net8.0" or "netcoreapp3.1" give 8 or 3 from the part before the dot.
        val isNetfx = !dotNetVersion.contains('.')
        var version = if (isNetfx) {
            logger.trace { "Received tfm for .NET Framework (version: $dotNetVersion), consider returning only the first digit as a major version" }

            dotNetVersion.firstOrNull()?.digitToIntOrNull()
        } else {
            dotNetVersion.substringBefore('.').toIntOrNull()
        } ?: run {
            logger.warn { "Unable to parse .NET version $dotNetVersion (tfm = $tfmString)" }
            return null
        }

        val platform = tfmMatchResult.groups[2]?.value
        return NetTfmInfo(tfmString, version, platform, isNetfx)
    }

    private fun parseXamarinTfm(tfmMatchResult: MatchResult, tfmString: String): NetTfmInfo? {
        // Here group 2 is the version and group 1 the platform. E.g. "Xamarin.iOS,Version=v1.0"
        // gives major 1 and platform "iOS", and isNetFramework is always true.
        val xamVersion = tfmMatchResult.groups[2]?.value ?: return null
        val majorVersion = xamVersion.substringBefore('.').toIntOrNull() ?: run {
            logger.warn { "Unable to parse .NET version $xamVersion (tfm = $tfmString)" }
            return null
        }
        val platform = tfmMatchResult.groups[1]?.value
        return NetTfmInfo(tfmString, majorVersion, platform, true)
    }

    fun RdTargetFrameworkId.tryReadTfm(): NetTfmInfo? {
        return tryReadTfm(presentableName)
    }
}
