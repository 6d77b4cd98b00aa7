package com.jetbrains.rider.cpp.run.configurations.launch

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.cpp.run.configurations.CppPlatformInfo
import com.jetbrains.rider.model.RunnableProjectKind

/**
 * A way to launch a C++ project, e.g. locally or on a device. Among the applicable profiles the
 * highest [priority] that is default for the configuration and platform is chosen.
 */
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

/**
 * Runs the built program on this machine.
 */
class LocalCppProjectLaunchProfile : CppProjectLaunchProfile {
  override val id: String = "Local"
  override val priority: Int = 0

  override fun isApplicable(configuration: String?, platformInfo: CppPlatformInfo, projectKind: RunnableProjectKind): Boolean =
    platformInfo.isLocal

  override fun isDefaultForConfigurationAndPlatform(configuration: String?, platformInfo: CppPlatformInfo): Boolean = platformInfo.isLocal

  override fun createDefaultParameters(): CppProjectLaunchParameters = LocalCppProjectLaunchParameters.createDefault(this)
}

/**
 * The launch parameters' values after macro evaluation, by parameter.
 */
class EvaluatedParameters(private val values: Map<com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter<*>, Any?>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(parameter: com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter<T>): T? = values[parameter] as T?
}
