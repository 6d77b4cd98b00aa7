/*
 * Turns a run configuration's executable path, working directory, arguments and environment
 * variables into concrete launch values for one project, and expands arbitrary string maps the
 * same way. Each entry point first collects every MSBuild property reference in its inputs and
 * resolves them in one suspending evaluator call. It then expands the user's variables against the
 * parent process environment, merges the two, and expands the remaining strings against that
 * merged map and the MSBuild values. processEnvironment then resolves the working directory and
 * the executable location. On Windows, the merged and returned maps are case-insensitive.
 */
package com.jetbrains.rider.run.environment

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.systemIndependentPath
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.utils.EnvironmentUtils
import com.jetbrains.rider.utils.RiderEnvironmentAccessor
import java.io.File

@Service(Service.Level.PROJECT)
class ExecutableParameterProcessor(private val project: Project) {

    companion object {
        private val logger = Logger.getInstance(ExecutableParameterProcessor::class.java)

        /**
         * Fetched from the project's service container, so each project has its own instance.
         */
        fun getInstance(project: Project): ExecutableParameterProcessor = project.service<ExecutableParameterProcessor>()
    }

    suspend fun processEnvironment(
        request: ExecutableRunParameters, options: ProjectProcessOptions
    ): ExecutableParameterProcessingResult {
        val projectFile = options.projectFile
        // The literal RunWorkingDirectory reference is scanned with the user's strings so that its
        // value is requested in the same evaluation and is available as a base for a relative
        // working directory.
        val msBuildProperties: Map<String, String> = evaluateMsBuildProperties(
            projectFile, request.tfm,
            (listOf(
                request.executablePath,
                request.workingDirectoryPath,
                request.commandLineArgumentString,
                "$(RunWorkingDirectory)"
            ) + request.environmentVariables.values).asSequence(),
        )

        val environment: Map<String, String> = if (request.useParentProcessEnvironment)
            RiderEnvironmentAccessor.getInstance(project).getEnvironment()
        else emptyMap()
        // User values are expanded only against the parent environment and MSBuild values, so one
        // user variable referring to another user variable does not see its value here.
        val additionalEnvVariables = request.environmentVariables.mapValues { (_, value) ->
            EnvironmentUtils.expandVariables(value, environment, msBuildProperties)
        }

        // On the right side of the plus, user variables replace parent entries with the same name.
        // On Windows, lookups then ignore case, so Path and PATH match.
        val fullEnv = (environment + additionalEnvVariables).toPlatformMap()

        val workingDirectoryString = expandVariables(fullEnv, msBuildProperties, request.workingDirectoryPath)
        val workingDirectoryFile = workingDirectoryString?.let { File(it) }

        val expandedExecutablePath = expandVariables(fullEnv, msBuildProperties, request.executablePath)
        val executableFile = expandedExecutablePath?.let { File(it) }

        // The working directory is resolved before the executable because a relative executable is
        // looked up inside it.
        val resolveWorkingDirectory = resolveAgainstWorkingDirectory(
            workingDirectoryFile,
            msBuildProperties["RunWorkingDirectory"]?.let { File(it) },
            options.defaultWorkingDirectory
        )

        val resolveExecutable = resolveExecutableFile(resolveWorkingDirectory, executableFile)
        val executablePath = resolveExecutable?.systemIndependentPath
        val workingDirectory = resolveWorkingDirectory?.systemIndependentPath

        // Missing arguments become an empty string rather than null.
        val commandLineArgumentString =
            expandVariables(fullEnv, msBuildProperties, request.commandLineArgumentString) ?: ""
        // Only the user-defined variables are returned, not the parent environment they were
        // expanded against.
        val envs: Map<String, String?> = buildEnvironment(additionalEnvVariables)

        return ExecutableParameterProcessingResult(
            executablePath,
            workingDirectory,
            commandLineArgumentString,
            envs,
            request.tfm
        )
    }

    suspend fun processStrings(
        request: StringProcessingParameters, options: ProjectProcessOptions
    ): Map<String, String> {
        val msBuildProperties: Map<String, String> = evaluateMsBuildProperties(
            options.projectFile, request.tfm,
            (request.strings.values + request.environmentVariables.values).asSequence()
        )
        val environment: Map<String, String> = if (request.useParentProcessEnvironment)
            RiderEnvironmentAccessor.getInstance(project).getEnvironment()
        else emptyMap()
        val additionalEnvVariables = request.environmentVariables.mapValues { (_, value) ->
            EnvironmentUtils.expandVariables(value, environment, msBuildProperties)
        }
        val fullEnv = (environment + additionalEnvVariables).toPlatformMap()
        return request.strings.mapValues { (_, value) ->
            EnvironmentUtils.expandVariables(value, fullEnv, msBuildProperties)
        }
    }

    private suspend fun evaluateMsBuildProperties(
        projectFile: File?,
        tfm: RdTargetFrameworkId?,
        strings: Sequence<String?>
    ): Map<String, String> {
        // Without a project file, no MSBuild values are available, and the evaluator is never
        // called.
        if (projectFile == null) return emptyMap()
        // Names are collected into a hash set, so a property referenced in several strings is
        // requested once. When there are no names, the evaluator call is skipped.
        val msBuildVariables = strings.filterNotNull()
            .flatMap { EnvironmentUtils.extractMSBuildVariableNames(it).asSequence() }
            .toHashSet()
        if (msBuildVariables.isEmpty()) return emptyMap()
        val count = msBuildVariables.size
        logger.debug("Asynchronous evaluation of $count MSBuild properties started")
        val result = MSBuildEvaluator.getInstance(project)
            .evaluatePropertiesSuspending(MSBuildEvaluator.PropertyRequest(projectFile.path, tfm, msBuildVariables))
        logger.debug("Asynchronous evaluation of $count MSBuild properties finished")
        return result
    }

    private fun expandVariables(env: Map<String, String>, msBuild: Map<String, String>, value: String?): String? =
        EnvironmentUtils.expandVariables(value, env, msBuild)

    private fun buildEnvironment(newEnv: Map<String, String?>): Map<String, String?> {
        // A LinkedHashMap keeps variables in the order they were defined.
        val ideaEnvMap = LinkedHashMap<String, String?>()
        putEnvironmentEntries(ideaEnvMap, newEnv)
        return ideaEnvMap.toPlatformMap()
    }

    // Relative executable paths are looked up in the working directory first, then bare file names in the system PATH.
    private fun resolveExecutableFile(workingDirectoryPath: File?, filePath: File?): File? {
        // A null or empty path is returned unchanged.
        if (filePath == null || filePath.path.isEmpty()) return filePath

        if (!filePath.isAbsolute) {
            val resolvedPath = workingDirectoryPath?.resolve(filePath)
            if (resolvedPath?.exists() == true) {
                return resolvedPath
            }

            val systemIndependentPath = filePath.systemIndependentPath
            // resolve against IDE's PATH
            val isFileName = !systemIndependentPath.contains('/')
            if (isFileName) {
                val enhancedEnv =
                    RiderEnvironmentAccessor.getInstance(project).findFileInSystemPath(systemIndependentPath)
                if (enhancedEnv != null) {
                    return enhancedEnv
                }
            }
        }

        // Returned unchanged when it is absolute, or when neither the working directory nor PATH
        // has the file.
        return filePath
    }

    /**
     * For example, null yields the default directory, and "/opt/x" is kept as is. "bin" with
     * RunWorkingDirectory "/p/out" becomes "/p/out/bin", and the default is used only when
     * RunWorkingDirectory is absent. A relative path with no base gives null.
     */
    private fun resolveAgainstWorkingDirectory(
        absoluteOrRelativePath: File?,
        workingDirectory: File?,
        defaultDirectory: File?
    ): File? =
        if (absoluteOrRelativePath == null) {
            defaultDirectory
        } else if (absoluteOrRelativePath.isAbsolute) {
            absoluteOrRelativePath
        } else if (workingDirectory != null || defaultDirectory != null) {
            (workingDirectory ?: defaultDirectory)?.resolve(absoluteOrRelativePath)
        } else null

    // A null value removes the variable from the map.
    private fun putEnvironmentEntries(map: MutableMap<String, String?>, environment: Map<String, String?>) {
        environment.forEach { (envName, envValue) ->
            if (envValue == null)
                map.remove(envName)
            else
                map[envName] = envValue
        }
    }


    private fun <T> Map<String, T>.toPlatformMap(): Map<String, T> {
        // Other platforms keep the same map, so keys stay case-sensitive there.
        return if (SystemInfo.isWindows) CollectionFactory.createCaseInsensitiveStringMap(this) else this
    }
}
