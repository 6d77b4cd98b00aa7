package com.jetbrains.rider.run.configurations.launchSettings

import com.google.gson.annotations.SerializedName

/**
 * The content of a project's Properties/launchSettings.json, as Gson reads and writes it.
 */
object LaunchSettingsJson {
    data class LaunchSettings(
        val profiles: Map<String, Profile>? = null,
        val iisSettings: IisSettings? = null,
    )

    data class Profile(
        val commandName: String? = null,
        val commandLineArgs: String? = null,
        val workingDirectory: String? = null,
        val executablePath: String? = null,
        val launchBrowser: Boolean = false,
        val launchUrl: String? = null,
        val applicationUrl: String? = null,
        val environmentVariables: Map<String, String>? = null,
        val inspectUri: String? = null,
        val hotReloadEnabled: Boolean? = null,
        val use64Bit: Boolean? = null,
        val ancmHostingModel: com.jetbrains.rider.model.RdAncmHostingModel? = null,
        val targetProject: String? = null,
    ) {
        companion object {
            /** Stands for a profile the configuration names but the file does not hold. */
            @JvmField val UNKNOWN = Profile(commandName = "Unknown")
        }
    }

    data class IisSettings(
        val windowsAuthentication: Boolean = false,
        val anonymousAuthentication: Boolean = true,
        val iis: IisBinding? = null,
        @SerializedName("iisExpress") val iisExpress: IisBinding? = null,
    )

    data class IisBinding(val applicationUrl: String? = null, val sslPort: Int = 0)
}
