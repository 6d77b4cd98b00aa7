// Stand-in for the generated protocol model of the solution's runnable projects: what the backend reports and the project-property requests it answers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty

data class RunnableProjectKind(val name: String)

data class RdVersionInfo(val major: Int, val minor: Int, val build: Int)

data class RdTargetFrameworkId(
  val version: RdVersionInfo,
  val shortName: String,
  val presentableName: String,
  val isNetCoreApp: Boolean,
  val isNetFramework: Boolean,
)

data class EnvironmentVariable(val key: String, val value: String)

data class CustomAttribute(val key: Key, val value: String)

data class ProjectOutput(
  val tfm: RdTargetFrameworkId?,
  val exePath: String,
  val defaultArguments: List<String>,
  val workingDirectory: String,
  val dotNetCorePlatformRoot: String,
  val configuration: String?,
  val excludedFiles: List<String> = emptyList(),
)

data class RunnableProject(
  val name: String,
  val fullName: String,
  val projectFilePath: String,
  val kind: RunnableProjectKind,
  val projectOutputs: List<ProjectOutput>,
  val environmentVariables: List<EnvironmentVariable>,
  val problems: String?,
  val customAttributes: List<CustomAttribute>,
  /** Whether the project builds native code (a C++ project) rather than .NET assemblies. */
  val isNative: Boolean = false,
)

/** The keys of the custom attributes the backend reports for runnable projects. */
enum class Key {
  AssemblyName, Configuration, Platform, DeviceSpecificBuild, ForceSimulatorX64ArchitectureInIde, IOSBundleIdentifier,
  IOSDebugOverWiFi, IOSDebuggerPort, IOSMinimumOSVersion, IsMacCatalyst, IsModernProject, RuntimeIdentifier,
  RuntimeIdentifiers, XamarinSdkRoot
}

data class GetProjectPropertiesArgs(val projectFilePath: String, val tfm: String?, val properties: List<String>)

data class ProjectPropertyValue(val propertyName: String, val propertyValue: String)

class RunnableProjectsModel {
  /** The runnable projects of the solution, once the backend has reported them. */
  val projects = OptProperty<List<RunnableProject>>()

  /** Evaluates MSBuild properties of a project; the backend (a stand-in or a test) sets the handler. */
  val getProjectProperties = RdCall<GetProjectPropertiesArgs, List<ProjectPropertyValue>>("getProjectProperties")
}

val Solution.runnableProjectsModel: RunnableProjectsModel
  @JvmName("runnableProjectsModelProperty") get() = getOrCreateExtension(RunnableProjectsModel::class.java) { RunnableProjectsModel() }

fun Solution.getRunnableProjectsModel(): RunnableProjectsModel = runnableProjectsModel
