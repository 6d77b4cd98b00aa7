/*
 * Holds the launch settings of an rdjson launch profile, stores them in and restores them from a
 * JDOM element, and turns them into executable parameters for a run. The fields are filled by
 * createDefault, by setupFromProject from a project output, or by readExternal, and writeExternal
 * stores the same fields back. At run time createRunProfileState collects the macros used in the
 * path, the directory and both parameter strings, and evaluates them through the solution's
 * runnable projects model. calculateExeParameters then substitutes them, each registered
 * CppConfigurationParametersExtension may adjust the result, and a run profile state is built from
 * it.
 */
package com.jetbrains.rider.cpp.run.configurations.rdjson

import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.CppConfigurationParametersExtension
import com.jetbrains.rider.cpp.run.configurations.createRunProfileStateFromParameters
import com.jetbrains.rider.cpp.run.configurations.evaluateMacros
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchParameters
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.getRunnableProjectsModel
import com.jetbrains.rider.projectView.getSolution
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import org.jdom.Element

class RdJsonLaunchParameters(private val launchProfile: RdJsonLaunchProfile,
                             var exePath: String,
                             var mandatoryProgramParameters: String, // filled from the project output's default arguments
                             var customProgramParameters: String,
                             var workingDirectory: String,
                             var envs: MutableMap<String, String>,
                             var isPassParentEnvs: Boolean,
                             var useExternalConsole: Boolean,
                             var terminalInteractionBehavior: TerminalInteractionBehavior)
    : CppProjectLaunchParameters {
    /**
     * Exposes the constructor's launchProfile; copy passes this same profile object to the new
     * instance.
     */
    override val profile: RdJsonLaunchProfile = launchProfile

    @Suppress("PropertyName")
    companion object {
        /**
         * Field names inside the JDOM element. readExternal and writeExternal must use the same
         * keys, or stored settings would no longer be read back.
         */
        private const val EXECUTABLE_PATH = "EXECUTABLE_PATH"
        private const val MANDATORY_PROGRAM_PARAMETERS = "MANDATORY_PROGRAM_PARAMETERS"
        private const val CUSTOM_PROGRAM_PARAMETERS = "CUSTOM_PROGRAM_PARAMETERS"
        private const val WORKING_DIRECTORY = "WORKING_DIRECTORY"
        private const val USE_EXTERNAL_CONSOLE = "USE_EXTERNAL_CONSOLE"
        private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS"
        private const val TERMINAL_INTERACTION_BEHAVIOR = "TERMINAL_INTERACTION_BEHAVIOR"

        fun createDefault(launchProfile: RdJsonLaunchProfile,
                          useExternalConsoleOverrideBehavior: Boolean?): RdJsonLaunchParameters {
            // Every string starts empty, parent environment variables are passed, and the external
            // console is on only when the override is exactly true (null and false both give
            // false). The terminal behavior starts as AutoDetect.
            val parameters = RdJsonLaunchParameters(launchProfile,
                                                    "", "", "", "",
                                                    mutableMapOf(), true,
                                                    (useExternalConsoleOverrideBehavior == true),
                                                    TerminalInteractionBehavior.AutoDetect)
            // Kept so that a later readExternal keeps this console choice instead of the stored
            // one.
            parameters.overrideUseExternalConsoleSetting = useExternalConsoleOverrideBehavior
            return parameters
        }
    }

    /**
     * When non-null, readExternal uses this value instead of the stored USE_EXTERNAL_CONSOLE
     * field. copy does not pass it on, so a copy starts with null.
     */
    var overrideUseExternalConsoleSetting: Boolean? = null

    /**
     * The presence of the EXECUTABLE_PATH field is the only marker checked that the element holds
     * these parameters.
     */
    internal fun isExternalizedTo(element: Element)
        = JDOMExternalizerUtil.readField(element, EXECUTABLE_PATH) != null

    override fun readExternal(element: Element) {
        exePath = JDOMExternalizerUtil.readField(element, EXECUTABLE_PATH, "");
        mandatoryProgramParameters = JDOMExternalizerUtil.readField(element, MANDATORY_PROGRAM_PARAMETERS, "");
        customProgramParameters = JDOMExternalizerUtil.readField(element, CUSTOM_PROGRAM_PARAMETERS, "");
        workingDirectory = JDOMExternalizerUtil.readField(element, WORKING_DIRECTORY, "");
        // Only an explicit "0" turns this off; a missing field gives true.
        isPassParentEnvs = !(JDOMExternalizerUtil.readField(element, PASS_PARENT_ENVS) == "0")
        EnvironmentVariablesComponent.readExternal(element, envs)
        // Without an override, only "1" turns the console on; a missing field gives false.
        useExternalConsole = overrideUseExternalConsoleSetting ?:
                (JDOMExternalizerUtil.readField(element, USE_EXTERNAL_CONSOLE) == "1")
        // When deserialize returns null, for example for a missing field, this falls back to
        // ForceConsole, not to the AutoDetect used by createDefault.
        terminalInteractionBehavior =
          TerminalInteractionBehavior.deserialize(
            JDOMExternalizerUtil.readField(element, TERMINAL_INTERACTION_BEHAVIOR))
          ?: TerminalInteractionBehavior.ForceConsole
    }

    override fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, EXECUTABLE_PATH, exePath);
        JDOMExternalizerUtil.writeField(element, MANDATORY_PROGRAM_PARAMETERS, mandatoryProgramParameters);
        JDOMExternalizerUtil.writeField(element, CUSTOM_PROGRAM_PARAMETERS, customProgramParameters);
        JDOMExternalizerUtil.writeField(element, WORKING_DIRECTORY, workingDirectory);
        // Booleans are written as "1"/"0" to match the string comparisons in readExternal.
        JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENVS, if (isPassParentEnvs) "1" else "0");
        EnvironmentVariablesComponent.writeExternal(element, envs);
        JDOMExternalizerUtil.writeField(element, USE_EXTERNAL_CONSOLE, if (useExternalConsole) "1" else "0")
        JDOMExternalizerUtil.writeField(element, TERMINAL_INTERACTION_BEHAVIOR,
                                        TerminalInteractionBehavior.serialize(terminalInteractionBehavior) )
    }

    /**
     * envs go through RunConfigurationHelper.copyEnvs instead of passing the same map reference.
     */
    override fun copy(): CppProjectLaunchParameters =
            RdJsonLaunchParameters(launchProfile,
                    exePath, mandatoryProgramParameters,
                    customProgramParameters, workingDirectory,
                    RunConfigurationHelper.copyEnvs(envs),
                    isPassParentEnvs, useExternalConsole,
                    terminalInteractionBehavior)

  override suspend fun createRunProfileState(project: Project,
                                             projectFilePath: String,
                                             executorId: String,
                                             environment: ExecutionEnvironment,
                                             lifetime: Lifetime): RunProfileState? {
    val model = getSolution(project).getRunnableProjectsModel()
    // Only these four strings are scanned. Macros that appear only in environment values are
    // missing from the map later given to processMacros for envs.
    val macros = ProjectPropertiesMacroUtils.getAllUsedMacros(exePath).keys
      .union(ProjectPropertiesMacroUtils.getAllUsedMacros(workingDirectory).keys)
      .union(ProjectPropertiesMacroUtils.getAllUsedMacros(mandatoryProgramParameters).keys)
      .union(ProjectPropertiesMacroUtils.getAllUsedMacros(customProgramParameters).keys)
    val macrosMapping = evaluateMacros(model, lifetime, projectFilePath, macros)
    val exeParameters = calculateExeParameters(macrosMapping)
    // Extensions run after macro substitution and before the state is created, so they see and can
    // change the final values.
    for (it in CppConfigurationParametersExtension.EP_NAME.getExtensions(project)) {
      it.process(exeParameters)
    }
    return createRunProfileStateFromParameters(exeParameters, executorId, environment, lifetime,
                                               terminalInteractionBehavior)
  }

    private fun calculateExeParameters(evaluatedMacros: Map<String, String>): ExeConfigurationParameters {
        // Mandatory and custom strings are joined with one space and the result is trimmed.
        // Example: mandatory " -a -b" (with the leading space from setupFromProject) and custom
        // "-x" give "-a -b -x". An empty custom string gives "-a -b ", which trims to "-a -b".
        val programParameters = "${ProjectPropertiesMacroUtils.processMacros(mandatoryProgramParameters, evaluatedMacros).trim()} ${ProjectPropertiesMacroUtils.processMacros(customProgramParameters, evaluatedMacros)}".trim()

        val processedEnvs = mutableMapOf<String, String>()
        for ((key, value) in envs) {
            processedEnvs[key] = ProjectPropertiesMacroUtils.processMacros(value, evaluatedMacros)
        }

        // The path and the directory are trimmed only after substitution, so spaces produced by
        // macro values are removed as well.
        val executablePath = ProjectPropertiesMacroUtils.processMacros(exePath, evaluatedMacros).trim()
        val workingDir = ProjectPropertiesMacroUtils.processMacros(workingDirectory, evaluatedMacros).trim()

        return ExeConfigurationParameters(executablePath, programParameters, workingDir, processedEnvs, isPassParentEnvs, useExternalConsole)
    }

    override fun setupFromProject(project: Project, runnableProject: RunnableProject, defaultTerminalInteractionBehavior: TerminalInteractionBehavior, projectOutput: ProjectOutput?) {
        // A null output leaves every field unchanged, including the terminal behavior.
        if (projectOutput != null) {
            exePath = projectOutput.exePath
            workingDirectory = projectOutput.workingDirectory
            // The fold puts a space before each argument: ["a", "b"] gives " a b", and an empty
            // list gives "". Arguments are joined without quoting, and the leading space is
            // removed by the trim in calculateExeParameters.
            mandatoryProgramParameters = projectOutput.defaultArguments.fold("") {s1, s2 -> "$s1 $s2"}
            terminalInteractionBehavior = defaultTerminalInteractionBehavior
        }
    }
}
