package com.jetbrains.rider.cpp.run.configurations.rdjson

import com.jetbrains.rider.cpp.run.configurations.CppPlatformInfo
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchProfile
import com.jetbrains.rider.model.RunnableProjectKind

/**
 * Runs what the project's outputs, as the backend describes them, name: executable, working
 * directory and default arguments. It applies to every local platform and is never the default.
 */
open class RdJsonLaunchProfile : CppProjectLaunchProfile {
  override val id: String = "RdJson"
  override val priority: Int = 10

  /**
   * When non-null, the external-console setting is fixed to this value.
   */
  open val useExternalConsoleOverride: Boolean? get() = null

  override fun isApplicable(configuration: String?, platformInfo: CppPlatformInfo, projectKind: RunnableProjectKind): Boolean =
    platformInfo.isLocal

  override fun isDefaultForConfigurationAndPlatform(configuration: String?, platformInfo: CppPlatformInfo): Boolean = false

  override fun createDefaultParameters(): CppProjectLaunchParameters = RdJsonLaunchParameters.createDefault(this, useExternalConsoleOverride)
}
