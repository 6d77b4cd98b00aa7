package com.jetbrains.rider.run.configurations.project

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rider.build.tasks.SolutionRunConfiguration
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.run.configurations.ExternalConsoleAwareConfiguration
import com.jetbrains.rider.run.configurations.IRunnableProjectConfigurationType
import com.jetbrains.rider.run.configurations.RiderAsyncRunConfiguration
import com.jetbrains.rider.run.configurations.RiderConfigurationParametersAware
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import com.jetbrains.rider.run.configurations.exe.ProcessExecutionDetails
import com.jetbrains.rider.run.configurations.exe.PtyMode
import com.jetbrains.rider.run.configurations.getRunnableProjectsModelIfAvailable
import com.jetbrains.rider.runtime.DotNetExecutable
import icons.RiderIcons
import org.jdom.Element
import javax.swing.JComponent
import javax.swing.JPanel

/** The value of one of the backend's custom attributes of the project, or null when it is not reported. */
fun RunnableProject.getCustomAttribute(key: Key): String? = customAttributes.firstOrNull { it.key == key }?.value

/** The build configuration (Debug, Release…) the project is run with, when the backend reports one. */
val RunnableProject.configuration: String? get() = getCustomAttribute(Key.Configuration)

/** The build platform (AnyCPU, x64…) the project is run with, when the backend reports one. */
val RunnableProject.platform: String? get() = getCustomAttribute(Key.Platform)

/**
 * What a ".NET Project" run configuration stores: the project, its target framework and the
 * program's arguments. An empty exe path or working directory means "take it from the project's
 * output for the chosen framework".
 */
class DotNetProjectConfigurationParameters(
  val project: Project,
  var projectFilePath: String = "",
  var projectKind: RunnableProjectKind = RunnableProjectKinds.None,
  var projectTfm: String = "",
  var exePath: String = "",
  var programParameters: String = "",
  var workingDirectory: String = "",
  var envs: MutableMap<String, String> = linkedMapOf(),
  var isPassParentEnvs: Boolean = true,
  var useExternalConsole: Boolean = false,
  var autoAttachToChildren: Boolean = false,
  var useMonoRuntime: Boolean = false,
) {
  /** The runnable project the configuration names, once the backend has reported the projects. */
  fun tryGetRunnableProject(): RunnableProject? =
    getRunnableProjectsModelIfAvailable(project)?.projects?.valueOrNull?.firstOrNull { it.projectFilePath == projectFilePath }

  /** A native (C++) project is run as a plain executable. */
  val isNative: Boolean get() = tryGetRunnableProject()?.isNative == true

  /** The output for the chosen framework; with no framework chosen, the project's only output. */
  fun tryGetProjectOutput(runnableProject: RunnableProject): ProjectOutput? =
    runnableProject.projectOutputs.firstOrNull { it.tfm?.presentableName == projectTfm }
    ?: runnableProject.projectOutputs.singleOrNull().takeIf { projectTfm.isEmpty() }

  /** The framework the run uses: the chosen one if the project has it, else the project's only one. */
  val actualTfm: RdTargetFrameworkId?
    get() {
      val runnableProject = tryGetRunnableProject() ?: return null
      return tryGetProjectOutput(runnableProject)?.tfm
    }

  private fun output(): ProjectOutput? = tryGetRunnableProject()?.let { tryGetProjectOutput(it) }

  val actualExePath: String get() = exePath.ifEmpty { output()?.exePath.orEmpty() }
  val actualWorkingDirectory: String get() = workingDirectory.ifEmpty { output()?.workingDirectory.orEmpty() }

  /** The same run described as a plain executable, for native projects. */
  val actualExeConfigurationParameters: ExeConfigurationParameters
    get() = ExeConfigurationParameters(actualExePath, programParameters, actualWorkingDirectory, RunConfigurationHelper.copyEnvs(envs),
                                       isPassParentEnvs, useExternalConsole, emptyList(), null, PtyMode.Auto)

  fun validate() {
    if (projectFilePath.isEmpty()) throw RuntimeConfigurationError(PROJECT_NOT_SPECIFIED)
    val models = getRunnableProjectsModelIfAvailable(project)?.projects?.valueOrNull ?: throw RuntimeConfigurationError(SOLUTION_IS_LOADING)
    val runnableProject = models.firstOrNull { it.projectFilePath == projectFilePath }
                          ?: throw RuntimeConfigurationError("Project $projectFilePath is not found in the solution")
    if (!runnableProject.problems.isNullOrEmpty()) throw RuntimeConfigurationError(runnableProject.problems!!)
  }

  fun toDotNetExecutable(): DotNetExecutable {
    val runnableProject = tryGetRunnableProject()
    val output = runnableProject?.let { tryGetProjectOutput(it) }
    return DotNetExecutable(
      actualExePath, output?.tfm, actualWorkingDirectory, programParameters, false, useExternalConsole,
      (runnableProject?.environmentVariables?.associate { it.key to it.value } ?: emptyMap()) + envs,
      isPassParentEnvs, { _, _, _ -> }, runnableProject, "", false, null)
  }

  suspend fun toDotNetExecutableSuspending(details: ProcessExecutionDetails): DotNetExecutable = toDotNetExecutable()

  fun readExternal(element: Element) {
    projectFilePath = element.getAttributeValue(PROJECT_PATH) ?: ""
    projectKind = element.getAttributeValue(PROJECT_KIND)?.let { RunnableProjectKind(it) } ?: RunnableProjectKinds.None
    projectTfm = element.getAttributeValue(PROJECT_TFM) ?: ""
    exePath = element.getAttributeValue(EXE_PATH) ?: ""
    programParameters = element.getAttributeValue(PROGRAM_PARAMETERS) ?: ""
    workingDirectory = element.getAttributeValue(WORKING_DIRECTORY) ?: ""
    isPassParentEnvs = element.getAttributeValue(PASS_PARENT_ENVS)?.toBoolean() ?: true
    useExternalConsole = element.getAttributeValue(USE_EXTERNAL_CONSOLE)?.toBoolean() ?: false
    autoAttachToChildren = element.getAttributeValue(AUTO_ATTACH_CHILDREN)?.toBoolean() ?: false
    useMonoRuntime = element.getAttributeValue(USE_MONO)?.toBoolean() ?: false
    envs = linkedMapOf()
    (element.getChild(ENVS)?.getChildren(ENV) as List<*>?)?.filterIsInstance<Element>()?.forEach {
      envs[it.getAttributeValue("name") ?: return@forEach] = it.getAttributeValue("value") ?: ""
    }
  }

  fun writeExternal(element: Element) {
    element.setAttribute(PROJECT_PATH, FileUtil.toSystemIndependentName(projectFilePath))
    element.setAttribute(PROJECT_KIND, projectKind.name)
    element.setAttribute(PROJECT_TFM, projectTfm)
    element.setAttribute(EXE_PATH, exePath)
    element.setAttribute(PROGRAM_PARAMETERS, programParameters)
    element.setAttribute(WORKING_DIRECTORY, workingDirectory)
    element.setAttribute(PASS_PARENT_ENVS, isPassParentEnvs.toString())
    element.setAttribute(USE_EXTERNAL_CONSOLE, useExternalConsole.toString())
    element.setAttribute(AUTO_ATTACH_CHILDREN, autoAttachToChildren.toString())
    element.setAttribute(USE_MONO, useMonoRuntime.toString())
    if (envs.isNotEmpty()) {
      val envsElement = Element(ENVS)
      envs.forEach { (k, v) -> envsElement.addContent(Element(ENV).setAttribute("name", k).setAttribute("value", v)) }
      element.addContent(envsElement)
    }
  }

  fun copy(): DotNetProjectConfigurationParameters =
    DotNetProjectConfigurationParameters(project, projectFilePath, projectKind, projectTfm, exePath, programParameters, workingDirectory,
                                         RunConfigurationHelper.copyEnvs(envs), isPassParentEnvs, useExternalConsole, autoAttachToChildren,
                                         useMonoRuntime)

  companion object {
    const val SOLUTION_IS_LOADING = "Solution is loading, please wait for a few seconds."
    const val PROJECT_NOT_SPECIFIED = "Project is not specified."
    private const val PROJECT_PATH = "PROJECT_PATH"
    private const val PROJECT_KIND = "PROJECT_KIND"
    private const val PROJECT_TFM = "PROJECT_TFM"
    private const val EXE_PATH = "EXE_PATH"
    private const val PROGRAM_PARAMETERS = "PROGRAM_PARAMETERS"
    private const val WORKING_DIRECTORY = "WORKING_DIRECTORY"
    private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS"
    private const val USE_EXTERNAL_CONSOLE = "USE_EXTERNAL_CONSOLE"
    private const val AUTO_ATTACH_CHILDREN = "AUTO_ATTACH_CHILDREN"
    private const val USE_MONO = "USE_MONO"
    private const val ENVS = "envs"
    private const val ENV = "env"
  }
}

/** Runs a project of the solution, built for the chosen target framework. */
class DotNetProjectConfiguration(
  name: String,
  project: Project,
  factory: ConfigurationFactory,
  override val parameters: DotNetProjectConfigurationParameters
) : RiderAsyncRunConfiguration(name, project, factory, { DotNetProjectConfigurationEditor() }, DotNetProjectExecutorFactory(project, parameters)),
    IRiderDebuggable,
    SolutionRunConfiguration,
    ExternalConsoleAwareConfiguration,
    RiderConfigurationParametersAware<DotNetProjectConfigurationParameters> {

  override fun checkConfiguration() {
    super.checkConfiguration()
    parameters.validate()
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    parameters.readExternal(element)
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    parameters.writeExternal(element)
  }

  override fun clone(): RunConfiguration {
    val cloned = DotNetProjectConfiguration(name, project, factory!!, parameters.copy())
    cloned.doCopyOptionsFrom(this)
    copyCopyableDataTo(cloned)
    return cloned
  }

  override val useExternalConsole: Boolean get() = parameters.useExternalConsole
}

/** A minimal editor: the configuration is made from the project, so there is little to edit by hand. */
class DotNetProjectConfigurationEditor : SettingsEditor<DotNetProjectConfiguration>() {
  private val panel = JPanel()
  override fun resetEditorFrom(s: DotNetProjectConfiguration) {}
  override fun applyEditorTo(s: DotNetProjectConfiguration) {}
  override fun createEditor(): JComponent = panel
}

class DotNetProjectConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
  override fun getId(): String = ".NET Project"

  override fun createTemplateConfiguration(project: Project): RunConfiguration =
    DotNetProjectConfiguration(".NET Project", project, this, DotNetProjectConfigurationParameters(project))

  override fun isEditableInDumbMode(): Boolean = true
}

/** The ".NET Project" configuration type: console, .NET Core and Unity-free runnable projects. */
class DotNetProjectConfigurationType : ConfigurationTypeBase(
  "DotNetProject", ".NET Project", ".NET project run configuration", RiderIcons.RunConfigurations.Application
), IRunnableProjectConfigurationType {
  val factory = DotNetProjectConfigurationFactory(this)

  init {
    addFactory(factory)
  }

  override fun isApplicable(kind: RunnableProjectKind): Boolean = isTypeApplicable(kind)

  companion object {
    private val applicableKinds = setOf(RunnableProjectKinds.Console, RunnableProjectKinds.DotNetCore)

    fun isTypeApplicable(kind: RunnableProjectKind): Boolean = kind in applicableKinds
  }
}
