/*
 * Holds the editable launch settings of a local C++ project run configuration: executable path,
 * arguments, working directory, environment variables and console choices. readExternal and
 * writeExternal keep these as named fields on a JDOM element, with booleans stored as "1" or "0".
 * At launch, createRunProfileState gathers the macros used in the path, directory and arguments,
 * plus TargetPath, and has the runnable-projects model evaluate them. It then substitutes the
 * results into exe parameters, lets registered extensions adjust them, and builds the run state.
 * createDefault and setupFromProject fill the text fields with macro references that are resolved
 * only at launch.
 */
package com.jetbrains.rider.cpp.run.configurations.launch

import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.CppConfigurationParametersExtension
import com.jetbrains.rider.cpp.run.configurations.CppProjectExecutorFactoryEx
import com.jetbrains.rider.cpp.run.configurations.createRunProfileStateFromParameters
import com.jetbrains.rider.cpp.run.configurations.evaluateMacros
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import org.jdom.Element

class LocalCppProjectLaunchParameters constructor(
    private val launchProfile: LocalCppProjectLaunchProfile,
    var exePath: String,
    var programParameters: String,
    var workingDirectory: String,
    var envs: MutableMap<String, String>,
    var isPassParentEnvs: Boolean,
    var useExternalConsole: Boolean,
    var terminalInteractionBehavior: TerminalInteractionBehavior
) : CppProjectLaunchParameters {
    override val profile: LocalCppProjectLaunchProfile = launchProfile
    /**
     * Only the EXE_PATH field, which writeExternal always writes, is checked as the marker; the
     * other fields may still be absent.
     */
    internal fun isExternalizedTo(element: Element): Boolean {
        return JDOMExternalizerUtil.readField(element, EXE_PATH) != null

    }

    override fun readExternal(element: Element) {
        exePath = JDOMExternalizerUtil.readField(element, EXE_PATH) ?: ""
        programParameters = JDOMExternalizerUtil.readField(element, PROGRAM_PARAMETERS) ?: ""
        workingDirectory = JDOMExternalizerUtil.readField(element, WORKING_DIRECTORY) ?: ""
        // A missing field reads as null, which is not "0", so inheriting the parent environment
        // stays on unless the saved value is an explicit "0".
        isPassParentEnvs = JDOMExternalizerUtil.readField(element, PASS_PARENT_ENVS) != "0"
        // Entries are read into the current envs map instead of a new one.
        EnvironmentVariablesComponent.readExternal(element, envs)
        // The reverse default applies here: the external console is on only for an explicit "1",
        // so a missing field means off.
        useExternalConsole = JDOMExternalizerUtil.readField(element, USE_EXTERNAL_CONSOLE) == "1"
        // When deserialize yields null, the fallback is ForceConsole, which differs from the
        // AutoDetect that createDefault uses.
        terminalInteractionBehavior =
            TerminalInteractionBehavior.deserialize(JDOMExternalizerUtil.readField(element, TERMINAL_INTERACTION_BEHAVIOR))
                ?: TerminalInteractionBehavior.ForceConsole
    }

    override fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, EXE_PATH, exePath)
        JDOMExternalizerUtil.writeField(element, PROGRAM_PARAMETERS, programParameters)
        JDOMExternalizerUtil.writeField(element, WORKING_DIRECTORY, workingDirectory)
        JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENVS, if (isPassParentEnvs) "1" else "0")
        EnvironmentVariablesComponent.writeExternal(element, envs)
        JDOMExternalizerUtil.writeField(element, USE_EXTERNAL_CONSOLE, if (useExternalConsole) "1" else "0")
        JDOMExternalizerUtil.writeField(
            element,
            TERMINAL_INTERACTION_BEHAVIOR,
            TerminalInteractionBehavior.serialize(terminalInteractionBehavior)
        )
    }

    /**
     * launchProfile is passed on as the same instance, while envs goes through
     * RunConfigurationHelper.copyEnvs instead of being handed over directly.
     */
    override fun copy(): CppProjectLaunchParameters {
        return LocalCppProjectLaunchParameters(
            launchProfile,
            exePath,
            programParameters,
            workingDirectory,
            RunConfigurationHelper.copyEnvs(envs),
            isPassParentEnvs,
            useExternalConsole,
            terminalInteractionBehavior
        )
    }

    private fun calculateExeParameters(
        projectFilePath: String,
        evaluatedMacros: Map<String, String>
    ): ExeConfigurationParameters {
        // The local shadows the property, so only the result carries expanded text and the stored
        // fields keep their macro references.
        val programParameters = ProjectPropertiesMacroUtils.processMacros(this.programParameters, evaluatedMacros)
        val processedEnvs = mutableMapOf<String, String>()
        // Only env values are expanded; keys stay as written. Macros that appear only in env
        // values are never added to the evaluated set, so they can be missing from
        // evaluatedMacros.
        envs.forEach { e ->
            processedEnvs[e.key] =
                ProjectPropertiesMacroUtils.processMacros(e.value, evaluatedMacros)
        }
        // The path and the working directory are not expanded here; each goes to
        // CppProjectExecutorFactoryEx together with projectFilePath and the macros.
        return ExeConfigurationParameters(
            CppProjectExecutorFactoryEx.calculateActualTargetPath(projectFilePath, exePath, evaluatedMacros),
            programParameters,
            CppProjectExecutorFactoryEx.calculateActualWorkingDirectoryPath(
                projectFilePath,
                workingDirectory,
                evaluatedMacros
            ),
            processedEnvs,
            isPassParentEnvs,
            useExternalConsole
        )
    }

    override suspend fun createRunProfileState(
        project: Project,
        projectFilePath: String,
        executorId: String,
        environment: ExecutionEnvironment,
        lifetime: Lifetime
    ): RunProfileState {
        val projectsModel = project.solution.runnableProjectsModel
        // TargetPath is always requested, even if no field uses it. Example: exePath
        // "$(TargetPath)", workingDirectory "$(ProjectDir)" and empty arguments give the set
        // {TargetPath, ProjectDir}.
        val macros = mutableSetOf(TARGET_PATH) union ProjectPropertiesMacroUtils.getAllUsedMacros(exePath)
            .keys union ProjectPropertiesMacroUtils.getAllUsedMacros(workingDirectory)
            .keys union ProjectPropertiesMacroUtils.getAllUsedMacros(programParameters).keys
        val evaluatedMacros = evaluateMacros(projectsModel, lifetime, projectFilePath, macros)
        val exeParameters = calculateExeParameters(projectFilePath, evaluatedMacros)

        // Each extension gets the same object in turn and may change it before the state is built,
        // so later extensions see the earlier ones' changes.
        CppConfigurationParametersExtension.EP_NAME.getExtensions(project).forEach { it.process(exeParameters) }

        return createRunProfileStateFromParameters(
            exeParameters,
            executorId,
            environment,
            lifetime,
            terminalInteractionBehavior
        )
    }

    override fun setupFromProject(
        project: Project,
        runnableProject: RunnableProject,
        defaultTerminalInteractionBehavior: TerminalInteractionBehavior,
        projectOutput: ProjectOutput?
    ) {
        // Only the three text fields are replaced with macro references. envs, the flags and
        // terminalInteractionBehavior keep their values, and none of the passed arguments are
        // read.
        exePath = "$(LocalDebuggerCommand)"
        programParameters = "$(LocalDebuggerCommandArguments)"
        workingDirectory = "$(LocalDebuggerWorkingDirectory)"
    }

    companion object {
        const val TARGET_PATH = "TargetPath"
        /**
         * These strings are the stored field names, so renaming one stops saved configurations
         * from reading that value back.
         */
        private const val EXE_PATH = "EXE_PATH"
        private const val PROGRAM_PARAMETERS = "PROGRAM_PARAMETERS"
        private const val WORKING_DIRECTORY = "WORKING_DIRECTORY"
        private const val USE_EXTERNAL_CONSOLE = "USE_EXTERNAL_CONSOLE"
        private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS"
        private const val TERMINAL_INTERACTION_BEHAVIOR = "TERMINAL_INTERACTION_BEHAVIOR"

        private const val DEFAULT_TARGET_PATH_MACRO = "$($TARGET_PATH)"
        private const val DEFAULT_PROJECT_DIR_MACRO = "$(ProjectDir)"
        private const val DEFAULT_PROGRAM_PARAMETERS = ""

        /**
         * The defaults inherit the parent environment, use no external console and auto-detect
         * terminal interaction, with the path and directory left as macros for launch time.
         */
        fun createDefault(launchProfile: LocalCppProjectLaunchProfile): LocalCppProjectLaunchParameters {
            return LocalCppProjectLaunchParameters(
                launchProfile,
                DEFAULT_TARGET_PATH_MACRO,
                DEFAULT_PROGRAM_PARAMETERS,
                DEFAULT_PROJECT_DIR_MACRO,
                mutableMapOf(),
                true,
                false,
                TerminalInteractionBehavior.AutoDetect
            )
        }
    }

}
