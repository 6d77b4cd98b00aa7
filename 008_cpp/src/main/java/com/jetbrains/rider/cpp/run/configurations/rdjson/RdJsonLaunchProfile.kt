package com.jetbrains.rider.cpp.run.configurations.rdjson

import com.jetbrains.rider.cpp.run.configurations.CppPlatformInfo
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchProfile
import com.jetbrains.rider.model.RunnableProjectKind

open class RdJsonLaunchProfile : CppProjectLaunchProfile {
    override val id: String = "RdJson"
    override val priority: Int = 10

    open val useExternalConsoleOverride: Boolean? get() = null

    override fun isApplicable(configuration: String?, platformInfo: CppPlatformInfo, projectKind: RunnableProjectKind): Boolean =
        platformInfo.isLocal

    override fun isDefaultForConfigurationAndPlatform(configuration: String?, platformInfo: CppPlatformInfo): Boolean = false

    override fun createDefaultParameters(): CppProjectLaunchParameters = RdJsonLaunchParameters.createDefault(this, useExternalConsoleOverride)
}
