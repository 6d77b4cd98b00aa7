package com.jetbrains.rider.cpp.run.configurations.launch

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.cpp.run.configurations.CppPlatformInfo
import com.jetbrains.rider.model.RunnableProjectKind

interface CppProjectLaunchProfile {
    val id: String
    val priority: Int

    fun isApplicable(configuration: String?, platformInfo: CppPlatformInfo, projectKind: RunnableProjectKind): Boolean

    fun isDefaultForConfigurationAndPlatform(configuration: String?, platformInfo: CppPlatformInfo): Boolean

    fun createDefaultParameters(): CppProjectLaunchParameters

    companion object {
        val EP_NAME: ExtensionPointName<CppProjectLaunchProfile> = ExtensionPointName("com.intellij.rider.cpp.launchProfile")
    }
}

class LocalCppProjectLaunchProfile : CppProjectLaunchProfile {
    override val id: String = "Local"
    override val priority: Int = 0

    override fun isApplicable(configuration: String?, platformInfo: CppPlatformInfo, projectKind: RunnableProjectKind): Boolean =
        platformInfo.isLocal

    override fun isDefaultForConfigurationAndPlatform(configuration: String?, platformInfo: CppPlatformInfo): Boolean = platformInfo.isLocal

    override fun createDefaultParameters(): CppProjectLaunchParameters = LocalCppProjectLaunchParameters.createDefault(this)
}

class EvaluatedParameters(private val values: Map<com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter<*>, Any?>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(parameter: com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter<T>): T? = values[parameter] as T?
}
