package com.jetbrains.rider.wizard.steps.featuredPlugins.model

import com.intellij.ide.plugins.PluginNode
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepModel

data class RiderWizardFeaturedPluginModel(val id: String, val description: String) {
    fun toLoaded(descriptor: PluginNode): RiderWizardLoadedFeaturedPluginModel =
        RiderWizardLoadedFeaturedPluginModel(id, description, descriptor)
}

data class RiderWizardLoadedFeaturedPluginModel(val id: String, val description: String, val descriptor: PluginNode)

/** The plugins the featured plugins step offers: by default the featured list the part ships. */
class RiderFeaturedPluginsWizardStepModel(val plugins: List<RiderWizardFeaturedPluginModel> = featuredPlugins()) : RiderWizardStepModel

/** The featured list, featuredPlugins.txt: one `id|description` a line. */
private fun featuredPlugins(): List<RiderWizardFeaturedPluginModel> =
    RiderFeaturedPluginsWizardStepModel::class.java.getResource("/featuredPlugins.txt")?.readText().orEmpty().lines()
        .filter { '|' in it }
        .map { RiderWizardFeaturedPluginModel(it.substringBefore('|').trim(), it.substringAfter('|').trim()) }
