package com.jetbrains.rider.cpp.run

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.CppProjectConfigurationParameters
import com.jetbrains.rider.cpp.run.configurations.CppProjectExecutorFactory
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectConfigurableLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.EvaluatedParameters
import com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter
import com.intellij.execution.configurations.RunProfileState
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchProfile
import com.jetbrains.rider.cpp.run.configurations.launch.LocalCppProjectLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.LocalCppProjectLaunchProfile
import com.jetbrains.rider.cpp.run.configurations.rdjson.RdJsonLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.rdjson.RdJsonLaunchProfile
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.GetProjectPropertiesArgs
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.ProjectPropertyValue
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rd.ide.model.Solution
import kotlinx.coroutines.runBlocking
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class CppRunJobsTest {
  @TempDir lateinit var folder: File

  private val cppKind = RunnableProjectKind("Cpp")

  private fun project(outputs: List<ProjectOutput> = emptyList()): Pair<Project, RunnableProject> {
    val project = ProjectManager.open(folder)
    val runnable = RunnableProject("App", "App", File(folder, "App/App.vcxproj").path, cppKind, outputs, emptyList(), null, emptyList())
    return project to runnable
  }

  private fun environment(project: Project) = ExecutionEnvironment(object : RunProfile {
    override fun getState(executor: Executor, environment: ExecutionEnvironment) = null
    override fun getName() = "App"
  }, DefaultRunExecutor.getRunExecutorInstance(), project, null)

  @Test
  fun `local launch settings survive a write and read, and missing fields take their rules`() {
    val profile = CppProjectLaunchProfile.EP_NAME.extensionList.filterIsInstance<LocalCppProjectLaunchProfile>().single()
    val stored = LocalCppProjectLaunchParameters.createDefault(profile)
    stored.envs["PATH"] = "$(OutDir)"
    stored.isPassParentEnvs = false
    stored.useExternalConsole = true
    val element = Element("parameters")
    stored.writeExternal(element)

    val read = LocalCppProjectLaunchParameters.createDefault(profile)
    read.readExternal(element)
    assertEquals(listOf("$(TargetPath)", "$(ProjectDir)", mapOf("PATH" to "$(OutDir)"), false, true, TerminalInteractionBehavior.AutoDetect),
                 listOf(read.exePath, read.workingDirectory, read.envs, read.isPassParentEnvs, read.useExternalConsole, read.terminalInteractionBehavior))

    read.readExternal(Element("parameters"))
    assertEquals(listOf("", true, false, TerminalInteractionBehavior.ForceConsole),
                 listOf(read.exePath, read.isPassParentEnvs, read.useExternalConsole, read.terminalInteractionBehavior))
  }

  @Test
  fun `backend-described profile takes the project output and keeps an overridden console setting`() {
    val (project, runnable) = project()
    val profile = RdJsonLaunchProfile()
    val parameters = RdJsonLaunchParameters.createDefault(profile, true)
    parameters.setupFromProject(project, runnable, TerminalInteractionBehavior.ForceConsole,
                                ProjectOutput(null, "/out/app", listOf("-a", "-b"), "/out", "", "Debug"))
    assertEquals(listOf("/out/app", "/out", " -a -b", TerminalInteractionBehavior.ForceConsole),
                 listOf(parameters.exePath, parameters.workingDirectory, parameters.mandatoryProgramParameters, parameters.terminalInteractionBehavior))

    val element = Element("parameters").also { parameters.useExternalConsole = false; parameters.writeExternal(it) }
    val read = RdJsonLaunchParameters.createDefault(profile, true)
    read.readExternal(element)
    assertTrue(read.useExternalConsole)
    parameters.setupFromProject(project, runnable, TerminalInteractionBehavior.AutoDetect, null)
    assertEquals(TerminalInteractionBehavior.ForceConsole, parameters.terminalInteractionBehavior)
  }

  @Test
  fun `running a C++ project asks the backend for its macros and gives the chosen profile's state`() {
    val (project, runnable) = project()
    val model = Solution.of(project).runnableProjectsModel
    val requests = mutableListOf<GetProjectPropertiesArgs>()
    model.getProjectProperties.set { _, args ->
      requests += args
      args.properties.map { ProjectPropertyValue(it, if (it == "TargetPath") "/out/App" else "/out") }
    }
    model.projects.set(listOf(runnable))

    val factory = CppProjectExecutorFactory(project, CppProjectConfigurationParameters(runnable.projectFilePath))
    val state = runBlocking { factory.create(DefaultRunExecutor.EXECUTOR_ID, environment(project), Lifetime.Eternal) } as RiderCppRunProfileState
    assertEquals("Local", state.launchProfileId)
    assertTrue(state.innerState != null)
    assertEquals(setOf("TargetPath", "LocalDebuggerCommand", "LocalDebuggerWorkingDirectory", "LocalDebuggerCommandArguments"),
                 requests.single().properties.toSet())
  }

  @Test
  fun `J10 the run's stored settings name the configuration's project and the profile's parameters`() {
    File(folder, "App").mkdirs()
    File(folder, "App/App.vcxproj").writeText("<Project/>")
    val settings = File(folder, "settings.xml")
    settings.writeText("<configuration project=\"${folder.path}/Other.vcxproj\"><parameters><option name=\"EXE_PATH\" value=\"/bin/true\"/></parameters></configuration>")
    val result = com.jetbrains.rider.cpp.runJob(folder, "cppLaunchProfile:LocalCppProjectLaunchProfile", "standin.cpp.settings" to settings.path)
    assertTrue(result.contains("'Local' settings: <parameters><option name=\"EXE_PATH\" value=\"/bin/true\" />"), result)
    assertTrue(result.contains("Run with 'Local': not run: RuntimeConfigurationError: No runnable project found at '${folder.path}/Other.vcxproj'"), result)
  }

  @Test
  fun `a lost launch profile is a configuration error`() {
    val (project, runnable) = project()
    Solution.of(project).runnableProjectsModel.projects.set(listOf(runnable))
    val parameters = CppProjectConfigurationParameters(runnable.projectFilePath)
    parameters.parametersMap.getOrAddParametersForConfigurationAndPlatform(project, runnable, null, null, TerminalInteractionBehavior.AutoDetect)
      .currentLaunchProfile = "Device"
    val lost = assertThrows(RuntimeConfigurationError::class.java) {
      runBlocking { CppProjectExecutorFactory(project, parameters).create(DefaultRunExecutor.EXECUTOR_ID, environment(project), Lifetime.Eternal) }
    }
    assertTrue(lost.message!!.contains("'Device'"), lost.message)
  }

  private class TextParameter(key: String, default: String) : ConfigurableParameter<String>(key, default) {
    override fun serialize(value: String) = value
    override fun deserialize(text: String) = text.ifEmpty { null }
  }

  private class ProfileParameters : CppProjectConfigurableLaunchParameters<ProfileParameters>(listOf(exe, args)) {
    var evaluated: EvaluatedParameters? = null
    var setups = 0
    override val profile = LocalCppProjectLaunchProfile()
    override fun copyParameterless() = ProfileParameters()
    fun defaultExeToTarget() = setParameterDefaultMacro(exe, "TargetPath")
    override suspend fun createRunProfileState(project: Project, projectFilePath: String, parameters: EvaluatedParameters, executorId: String,
                                               environment: ExecutionEnvironment, lifetime: Lifetime, evaluatedMacros: Map<String, String>): RunProfileState? {
      evaluated = parameters
      return null
    }
    override fun setupFromProjectImpl(project: Project, runnableProject: RunnableProject, defaultTerminalInteractionBehavior: TerminalInteractionBehavior,
                                      projectOutput: ProjectOutput?) {
      setups++
    }

    companion object {
      val exe = TextParameter("EXE", "app")
      val args = TextParameter("ARGS", "")
    }
  }

  @Test
  fun `configurable launch parameters evaluate their macros at once and keep user edits`() {
    val (project, runnable) = project()
    val requests = mutableListOf<GetProjectPropertiesArgs>()
    Solution.of(project).runnableProjectsModel.getProjectProperties.set { _, request ->
      requests += request
      listOf(ProjectPropertyValue("TargetPath", "/out/App"), ProjectPropertyValue("Flags", "-O2"))
    }
    val parameters = ProfileParameters().apply { defaultExeToTarget() }
    parameters.configurableParametersMap[ProfileParameters.args] = "$(Flags) -v"
    runBlocking { parameters.createRunProfileState(project, runnable.projectFilePath, DefaultRunExecutor.EXECUTOR_ID, environment(project), Lifetime.Eternal) }
    assertEquals(setOf("TargetPath", "Flags"), requests.single().properties.toSet())
    assertEquals(listOf("/out/App", "-O2 -v"), listOf(parameters.evaluated!![ProfileParameters.exe], parameters.evaluated!![ProfileParameters.args]))

    parameters.isUserModified = true
    val copy = parameters.copy()
    val element = Element("parameters").also { copy.writeExternal(it) }
    val read = ProfileParameters().also { it.readExternal(element) }
    assertEquals(listOf(true, "$(Flags) -v", null), listOf(read.isUserModified, read.configurableParametersMap[ProfileParameters.args],
                                                          read.configurableParametersMap[ProfileParameters.exe]))
    read.setupFromProject(project, runnable, TerminalInteractionBehavior.AutoDetect, null)
    assertEquals(0, read.setups)
    assertEquals(1, ProfileParameters().also { it.setupFromProject(project, runnable, TerminalInteractionBehavior.AutoDetect, null) }.setups)

    requests.clear()
    runBlocking { copy.createRunProfileState(project, runnable.projectFilePath, DefaultRunExecutor.EXECUTOR_ID, environment(project), Lifetime.Eternal) }
    assertEquals("/out/App", copy.evaluated!![ProfileParameters.exe])
  }
}
