package com.jetbrains.rider.cpp.run.configurations

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters

interface CppConfigurationParametersExtension {
    fun process(parameters: ExeConfigurationParameters)

    companion object {
        val EP_NAME: ExtensionPointName<CppConfigurationParametersExtension> =
            ExtensionPointName("com.intellij.rider.cpp.configurationParametersExtension")
    }
}
