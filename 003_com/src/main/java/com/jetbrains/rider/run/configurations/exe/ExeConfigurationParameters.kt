package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.environment.loadEnvFiles
import com.jetbrains.rider.runtime.DotNetExecutable
import org.jdom.Element
import java.io.File

open class ExeConfigurationParameters(
    var exePath: String,
    var programParameters: String,
    var workingDirectory: String,
    var envs: MutableMap<String, String>,
    var isPassParentEnvs: Boolean,
    var useExternalConsole: Boolean,
    var envFilePaths: List<String> = emptyList(),
    var redirectInputPath: String? = null,
    var ptyMode: PtyMode = PtyMode.Auto
) : UserDataHolderBase() {

    // Without an explicit PTY mode, a PTY is used only when neither input nor output is redirected
    fun shouldUsePty(details: ProcessExecutionDetails): Boolean =
        ptyMode.shouldUsePty() ?: (redirectInputPath.isNullOrBlank() && !details.isOutputRedirected)

    /**
     * Checks the executable first, so only the first failing path is reported; a blank value is
     * shown as "<empty>" in the message.
     */
    open fun validate() {
        val fileExePath = File(exePath)
        val fileWorkingDirectory = File(workingDirectory)
        // The path must exist and be a regular file, so a directory path is rejected.
        if (!fileExePath.exists() || !fileExePath.isFile) {
            val exePathForPrint = if (exePath.isBlank()) "<empty>" else  exePath
            throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.exe.path", exePathForPrint))
        }

        if (!fileWorkingDirectory.exists() || !fileWorkingDirectory.isDirectory) {
            val workingDirForPrint = if (workingDirectory.isBlank()) "<empty>" else workingDirectory
            throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.working.dir", workingDirForPrint))
        }
    }

    /**
     * Missing fields fall back to defaults: strings to empty, the PTY mode to Auto and the env
     * file list to empty. Environment variables are read into the existing envs map instead of
     * replacing it.
     */
    open fun readExternal(element: Element) {
        exePath = JDOMExternalizerUtil.readField(element, EXE_PATH) ?: ""
        programParameters = JDOMExternalizerUtil.readField(element, PROGRAM_PARAMETERS) ?: ""
        workingDirectory = JDOMExternalizerUtil.readField(element, WORKING_DIRECTORY) ?: ""
        // Any value except "0", including a missing field, turns parent environment passing on.
        isPassParentEnvs = JDOMExternalizerUtil.readField(element, PASS_PARENT_ENVS) != "0"
        EnvironmentVariablesComponent.readExternal(element, envs)
        // Only an exact "1" turns the external console on; a missing field leaves it off.
        useExternalConsole = JDOMExternalizerUtil.readField(element, USE_EXTERNAL_CONSOLE) == "1"
        // Splitting "a.env;;b.env" gives "a.env", "", "b.env", and the blank entry is dropped.
        envFilePaths = JDOMExternalizerUtil.readField(element, ENV_FILE_PATHS)?.split(ENV_FILE_PATHS_DELIMITER)?.filter { it.isNotBlank() }
            ?: emptyList()
        redirectInputPath = JDOMExternalizerUtil.readField(element, REDIRECT_INPUT_PATH)
        // An unknown stored name makes valueOf throw IllegalArgumentException.
        ptyMode = JDOMExternalizerUtil.readField(element, PTY_MODE)?.let { PtyMode.valueOf(it) } ?: PtyMode.Auto
    }

    open fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, EXE_PATH, exePath)
        JDOMExternalizerUtil.writeField(element, PROGRAM_PARAMETERS, programParameters)
        JDOMExternalizerUtil.writeField(element, WORKING_DIRECTORY, workingDirectory)
        // Booleans are stored as "1" or "0" to match the checks in readExternal.
        JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENVS, if (isPassParentEnvs) "1" else "0")
        EnvironmentVariablesComponent.writeExternal(element, envs)
        JDOMExternalizerUtil.writeField(element, USE_EXTERNAL_CONSOLE, if (useExternalConsole) "1" else "0")
        // An empty list is written as "", which readExternal splits into one blank entry and
        // filters back to an empty list.
        JDOMExternalizerUtil.writeField(element, ENV_FILE_PATHS, envFilePaths.joinToString(ENV_FILE_PATHS_DELIMITER))
        JDOMExternalizerUtil.writeField(element, REDIRECT_INPUT_PATH, redirectInputPath)
        JDOMExternalizerUtil.writeField(element, PTY_MODE, ptyMode.name)
    }

    @Deprecated("Use the suspending variant")
    open fun toDotNetExecutable(): DotNetExecutable {
        // Env files and the PTY choice are not applied here; the suspending variant adds them.
        return DotNetExecutable(
            exePath,
            null,
            workingDirectory,
            programParameters,
            false,
            useExternalConsole,
            envs,
            isPassParentEnvs,
            { _, _, _ -> },
            null,
            "",
            true,
            null
        )
    }

    open suspend fun toDotNetExecutableSuspending(details: ProcessExecutionDetails): DotNetExecutable {
        val dotnetExecutable =  toDotNetExecutable()
        val envFileDotNetExecutable = loadEnvFiles()
        // With Kotlin map plus, right-hand entries win on duplicate keys, so FOO=1 from an env
        // file and FOO=2 in envs gives FOO=2.
        return dotnetExecutable.copy(
            environmentVariables = envFileDotNetExecutable + dotnetExecutable.environmentVariables,
            usePty = shouldUsePty(details)
        )
    }

    /**
     * envFilePaths.toList() gives the copy its own list, so later changes to one list do not show
     * in the other.
     */
    open fun copy(): ExeConfigurationParameters =
        ExeConfigurationParameters(
            exePath,
            programParameters,
            workingDirectory,
            RunConfigurationHelper.copyEnvs(envs),
            isPassParentEnvs,
            useExternalConsole,
            envFilePaths.toList(),
            redirectInputPath,
            ptyMode
        )

    /**
     * These strings are the stored field names, so renaming one leaves earlier saved values
     * unread.
     */
    companion object {
        private const val EXE_PATH = "EXE_PATH"
        private const val PROGRAM_PARAMETERS = "PROGRAM_PARAMETERS"
        private const val WORKING_DIRECTORY = "WORKING_DIRECTORY"
        private const val USE_EXTERNAL_CONSOLE = "USE_EXTERNAL_CONSOLE"
        private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS"
        private const val ENV_FILE_PATHS = "ENV_FILE_PATHS"
        private const val ENV_FILE_PATHS_DELIMITER = ";"
        private const val REDIRECT_INPUT_PATH = "REDIRECT_INPUT_PATH"
        private const val PTY_MODE = "PTY_MODE"
    }
}
