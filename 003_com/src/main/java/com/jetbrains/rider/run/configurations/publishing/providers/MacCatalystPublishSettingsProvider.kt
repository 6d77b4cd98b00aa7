/*
 * Supplies the publish settings for Mac Catalyst runtimes. It decides from the target framework
 * whether it applies, fixes which publish options are offered, and turns the settings into extra
 * properties. It owns one extra option, CreatePackage, kept in the settings' extraSettings map as
 * a "true"/"false" string. resetChangesFromConfiguration copies that string into the checkbox of
 * the UI that createExtraSettingsUi builds. saveUiChanges writes the checkbox back, and
 * getExtraProperties reads the stored value again.
 */
package com.jetbrains.rider.run.configurations.publishing.providers

import com.jetbrains.rd.util.error
import com.jetbrains.rider.model.CustomTargetExtraProperty
import com.jetbrains.rider.model.CustomTargetExtraPropertyBase
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.publishing.PublishRuntimeSettingsCoreHelper.CoreRuntimeSettings

class MacCatalystPublishSettingsProvider : IPublishRuntimeCoreSettingsProvider {
    override val knownRuntimes: Array<String> = arrayOf("maccatalyst-x64", "maccatalyst-arm64")
    override val isReadyToRunAvailable: Boolean = false
    override val isProduceSingleFileAvailable: Boolean = false
    override val isTrimUnusedAssembliesAvailable: Boolean = false
    override val isDeployModeComboAvailable: Boolean = false
    override val isAvailableForDeployToServer: Boolean = false
    /**
     * Catalyst output is always self-contained, and no deploy-mode combo is offered for it.
     */
    override val isAlwaysSelfContained: Boolean = true
    override val order: Int = 11

    override fun <T : CoreRuntimeSettings> getExtraProperties(settings: T): List<CustomTargetExtraPropertyBase> {
        return listOf(
            CustomTargetExtraProperty("PublishTrimmed", "true"),
            CustomTargetExtraProperty("CreatePackage", (settings.extraSettings["CreatePackage"] as String?).toBoolean().toString())
        )
    }

    override fun isApplicable(projectModel: PublishableProjectModel?, tfm: String?): Boolean {
        if (tfm == null) return false
        // A tfm that tryReadTfm cannot parse gives null, and the provider then does not apply.
        val tfmInfo = NetTfmInfoUtil.tryReadTfm(tfm) ?: return false
        val platform = tfmInfo.platform?.lowercase()

        // The platform is lowercased before the compare, so any letter case of "maccatalyst"
        // matches, while a null platform never does; .NET Framework targets are excluded.
        return platform == "maccatalyst" && !tfmInfo.isNetFramework
    }

    override fun createExtraSettingsUi(): ICustomPublishSettingsUi {
        return MacCatalystCustomPublishSettingsUi()
    }

    override fun <T : CoreRuntimeSettings> saveUiChanges(settingsUi: ICustomPublishSettingsUi?, settings: T) {
        // A UI built by another provider is logged and ignored, so the settings are left
        // unchanged.
        if (settingsUi !is MacCatalystCustomPublishSettingsUi) {
            logger.error { "Unexpected settingsUi instance: ${settingsUi?.javaClass?.simpleName}" }
            return
        }

        settings.extraSettings["CreatePackage"] = settingsUi.createPackageCheckBox.isSelected.toString()
    }

    override fun <T : CoreRuntimeSettings> resetChangesFromConfiguration(settingsUi: ICustomPublishSettingsUi?, settings: T) {
        if (settingsUi !is MacCatalystCustomPublishSettingsUi) {
            logger.error { "Unexpected settingsUi instance: ${settingsUi?.javaClass?.simpleName}" }
            return
        }

        // When the key is absent, toBoolean() on null leaves the checkbox unchecked.
        settingsUi.createPackageCheckBox.isSelected = (settings.extraSettings["CreatePackage"] as String?).toBoolean()
    }
}
