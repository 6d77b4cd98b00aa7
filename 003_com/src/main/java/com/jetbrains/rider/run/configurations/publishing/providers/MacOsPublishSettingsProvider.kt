/*
 * Supplies the publish settings for macOS runtimes (osx-x64 and osx-arm64). It offers ReadyToRun,
 * single-file and trimming, always publishes self-contained, and applies only to non-.NET
 * Framework target frameworks whose platform is macOS.
 */
package com.jetbrains.rider.run.configurations.publishing.providers

import com.jetbrains.rider.model.CustomTargetExtraProperty
import com.jetbrains.rider.model.CustomTargetExtraPropertyBase
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.publishing.PublishRuntimeSettingsCoreHelper.CoreRuntimeSettings

class MacOsPublishSettingsProvider : IPublishRuntimeCoreSettingsProvider {
    override val knownRuntimes: Array<String> = arrayOf("osx-x64", "osx-arm64")
    override val isReadyToRunAvailable: Boolean = true
    override val isProduceSingleFileAvailable: Boolean = true
    override val isTrimUnusedAssembliesAvailable: Boolean = true
    override val isDeployModeComboAvailable: Boolean = false
    override val isAvailableForDeployToServer: Boolean = false
    override val isAlwaysSelfContained: Boolean = true
    override val order: Int = 12

    override fun <T : CoreRuntimeSettings> getExtraProperties(settings: T): List<CustomTargetExtraPropertyBase> {
        // The settings argument is not read, so every macOS publish gets PublishTrimmed set to
        // "true".
        return listOf(CustomTargetExtraProperty("PublishTrimmed", "true"))
    }

    override fun isApplicable(projectModel: PublishableProjectModel?, tfm: String?): Boolean {
        if (tfm == null) return false
        val tfmInfo = NetTfmInfoUtil.tryReadTfm(tfm) ?: return false
        val platform = tfmInfo.platform?.lowercase()

        // A platform of "macos" in any letter case matches, because it is lowercased first; an
        // unparseable tfm or a null platform is rejected.
        return platform == "macos" && !tfmInfo.isNetFramework
    }
}
