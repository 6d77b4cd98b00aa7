package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.openapi.extensions.ExtensionPointName

/** Adjusts each launchSettings.json configuration generated for a project (for example, to turn on a feature by default). */
interface LaunchSettingsConfigGeneratorExtension {
    suspend fun adjustConfiguration(configuration: LaunchSettingsConfiguration)

    companion object {
        val EP_NAME: ExtensionPointName<LaunchSettingsConfigGeneratorExtension> =
            ExtensionPointName.create("com.intellij.rider.run.configurations.launchSettings.launchSettingsConfigGeneratorExtension")
    }
}
