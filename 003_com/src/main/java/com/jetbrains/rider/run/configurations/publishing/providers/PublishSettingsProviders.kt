package com.jetbrains.rider.run.configurations.publishing.providers

import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.getLogger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.CustomTargetExtraPropertyBase
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.run.configurations.publishing.PublishRuntimeSettingsCoreHelper.CoreRuntimeSettings
import javax.swing.JComponent
import javax.swing.JLabel

internal val logger: Logger = getLogger("#com.jetbrains.rider.run.configurations.publishing.providers")

class PublishSettingsRow(val label: JLabel, val component: JComponent) {
    fun addTo(panel: javax.swing.JPanel, index: Int) {
        panel.add(label, index)
        panel.add(component, index + 1)
    }
}

interface ICustomPublishSettingsUi {
    val rows: List<PublishSettingsRow>
}

/**
 * What publishing offers for a kind of project: the runtimes, which options apply, and the MSBuild
 * properties it adds. The applicable provider with the highest [order] is used.
 */
interface IPublishRuntimeCoreSettingsProvider {
    val knownRuntimes: Array<String>
    val isReadyToRunAvailable: Boolean
    val isProduceSingleFileAvailable: Boolean
    val isTrimUnusedAssembliesAvailable: Boolean
    val isDeployModeComboAvailable: Boolean
    val isAvailableForDeployToServer: Boolean
    val isAlwaysSelfContained: Boolean
    val order: Int

    fun isApplicable(projectModel: PublishableProjectModel?, tfm: String?): Boolean
    fun <T : CoreRuntimeSettings> getExtraProperties(settings: T): List<CustomTargetExtraPropertyBase> = emptyList()
    fun createExtraSettingsUi(): ICustomPublishSettingsUi? = null
    fun <T : CoreRuntimeSettings> saveUiChanges(settingsUi: ICustomPublishSettingsUi?, settings: T) {}
    fun <T : CoreRuntimeSettings> resetChangesFromConfiguration(settingsUi: ICustomPublishSettingsUi?, settings: T) {}

    companion object {
        val EP_NAME = ExtensionPointName<IPublishRuntimeCoreSettingsProvider>("com.intellij.rider.publish.runtimeCoreSettingsProvider")
    }
}

object DefaultPublishSettingsProvider : IPublishRuntimeCoreSettingsProvider {
    override val knownRuntimes: Array<String> = arrayOf("Portable", "win-x64", "win-x86", "win-arm64", "linux-x64", "linux-arm64", "osx-x64", "osx-arm64")
    override val isReadyToRunAvailable: Boolean = true
    override val isProduceSingleFileAvailable: Boolean = true
    override val isTrimUnusedAssembliesAvailable: Boolean = true
    override val isDeployModeComboAvailable: Boolean = true
    override val isAvailableForDeployToServer: Boolean = true
    override val isAlwaysSelfContained: Boolean = false
    override val order: Int = 0
    override fun isApplicable(projectModel: PublishableProjectModel?, tfm: String?): Boolean = true
}

fun getSettingProvider(project: Project, projectModel: PublishableProjectModel?, tfm: String?): IPublishRuntimeCoreSettingsProvider =
    IPublishRuntimeCoreSettingsProvider.EP_NAME.extensionList.filter { it.isApplicable(projectModel, tfm) }.maxByOrNull { it.order }
    ?: DefaultPublishSettingsProvider

class MacCatalystCustomPublishSettingsUi : ICustomPublishSettingsUi {
    val createPackageCheckBox = javax.swing.JCheckBox()
    override val rows: List<PublishSettingsRow> = listOf(PublishSettingsRow(JLabel("Create package:"), createPackageCheckBox))
}
