/*
 * Reads, installs and restores the launcher that Windows starts when a process crashes, via the
 * AeDebug registry keys for both the 32-bit and 64-bit views. Registry reads go through
 * readRegistryValue, which runs `reg query` and parses its text output. Updates work in two
 * stages: prepareJitDebuggerAssemblies finds the bundled files, then updateJITDebuggers hands file
 * copies and registry writes to JITDebuggerUpdates as one batch. The registry "Version" value
 * written during install is what isJitDebuggerOutdated later compares against the bundled 64-bit
 * launcher's file version. Steps that use the backend model suspend, and UI notifications are
 * switched onto Dispatchers.Main.
 */
package com.jetbrains.rider.debugger.util

import com.intellij.execution.RunManager
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.modulesView.AssemblyVersion
import com.jetbrains.rider.model.debuggerHelper.GetFileVersionInfoResult
import com.jetbrains.rider.run.configurations.exe.ExeConfiguration
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

object JITDebuggerUtils {
    private fun readRegistryValue(key: String, value: String): String? {
        /**
         * Queries the Windows Registry through the `reg query` command line tool
         */
        var exec: Process? = null
        var reader: BufferedReader? = null
        var registryString: String
        try {
            // The key is quoted because AeDebug paths contain spaces, and the value name is passed
            // unquoted.
            exec = Runtime.getRuntime().exec("reg query \"$key\" /v $value")
            reader = BufferedReader(InputStreamReader(exec.inputStream))
            registryString = reader.readText()
        }
        catch (e: IOException) {
            // A failed launch or read gives null, the same result as a missing value, so callers
            // cannot tell the two apart.
            return null
        }
        finally {
            // Closes the stream first and then waits at most one second for the process; the exit
            // code is not checked.
            reader?.close()
            exec?.waitFor(1, TimeUnit.SECONDS)
        }

        /**
         * Example:
        ```
        HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows NT\CurrentVersion\AeDebug
            DisableJitDebugging REG_DWORD   0x1
        ```
         */
        val tokens = registryString.split("\r\n")
        // Fewer than three CRLF-separated lines means there is no value line to parse.
        if (tokens.size < 3)
            return null

        // Only the third line is inspected, and only REG_SZ values are recognised; any other type
        // falls through to the null return.
        val result = tokens[2]
        val spacesMarkerIndex = result.indexOf("REG_SZ    ")
        val tabMarkerIndex = result.indexOf("REG_SZ\t")
        if (spacesMarkerIndex == -1 && tabMarkerIndex == -1) return null

        // The text after whichever marker comes first is the value, with 10 or 7 characters
        // skipped for the marker's length. Example: `    Debugger    REG_SZ    "C:\x.exe" -p %ld`
        // yields `"C:\x.exe" -p %ld`.
        val debuggerPath = when {
            spacesMarkerIndex == -1 -> result.substring(tabMarkerIndex + 7)
            tabMarkerIndex == -1 -> result.substring(spacesMarkerIndex + 10)
            spacesMarkerIndex < tabMarkerIndex -> result.substring(spacesMarkerIndex + 10)
            else -> result.substring(tabMarkerIndex + 7) // handles strange character mix of 4 spaces and \t
        }
        return debuggerPath
    }

    /**
     * The WOW6432Node key is the view that 32-bit processes read; PATH_64 is the native view.
     */
    private const val PATH_32 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Microsoft\\Windows NT\\CurrentVersion\\AeDebug"
    private const val PATH_64 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\AeDebug"

    fun readCurrent32JITDebugger() = readRegistryValue(PATH_32, "Debugger")
    fun readCurrent64JITDebugger() = readRegistryValue(PATH_64, "Debugger")
    /**
     * A fallback that itself names the Rider launcher is swapped for the Visual Studio command, so
     * restoreJITDebuggers never writes the launcher back as the active debugger.
     */
    fun readFallback32JITDebugger() = readRegistryValue(PATH_32, "FallbackDebugger")
        ?.let { if (isRiderJitDebuggerCommand(it)) {
            logger.warn("Fallback 32 JIT Debugger is corrupted: $it, using default VS debugger: $DEFAULT_VS_JIT_DEBUGGER_PATH")
            DEFAULT_VS_JIT_DEBUGGER_PATH
        } else it}

    fun readFallback64JITDebugger() = readRegistryValue(PATH_64, "FallbackDebugger")
        ?.let { if (isRiderJitDebuggerCommand(it)) {
            logger.warn("Fallback 64 JIT Debugger is corrupted: $it, using default VS debugger: $DEFAULT_VS_JIT_DEBUGGER_PATH")
            DEFAULT_VS_JIT_DEBUGGER_PATH
        } else it}
    /**
     * Version is stored only under the 64-bit key, where updateJITDebuggers writes it, and is
     * parsed into an AssemblyVersion for ordered comparison.
     */
    private fun readJitDebuggerVersion() = readRegistryValue(PATH_64, "Version")?.let {AssemblyVersion.parse(it)}

    /**
     * Computed once per session from the ProgramFiles environment variable. For example,
     * `C:\Program Files` gives `C:\Program Files\JetBrains\Rider\JITDebugger`. It is null when the
     * variable is unset or a SecurityException blocks reading it.
     */
    val jitDebuggerFolder: File? by lazy {
        val localAppData: String? = invokeSafely(::readProgramFilesEnv)
        localAppData?.let { test ->
            val path = File(test)
            path.resolve("JetBrains").resolve("Rider").resolve("JITDebugger")
        }
    }

    /**
     * Base name that the Debugger commands are matched against; the two names below add the
     * bitness and `.exe`.
     */
    const val JIT_DEBUGGER_EXECUTABLE_NAME = "RiderJITDebuggerLauncher"
    const val JIT_DEBUGGER_EXECUTABLE_NAME_64 = "${JIT_DEBUGGER_EXECUTABLE_NAME}64.exe"
    const val JIT_DEBUGGER_EXECUTABLE_NAME_32 = "${JIT_DEBUGGER_EXECUTABLE_NAME}32.exe"
    /**
     * Used whenever a stored fallback points at the Rider launcher; the `%ld` placeholders are
     * filled in by Windows when it runs the AeDebug command.
     */
    private const val DEFAULT_VS_JIT_DEBUGGER_PATH = "\"C:\\WINDOWS\\system32\\vsjitdebugger.exe\" -p %ld -e %ld"

    const val JIT_DEBUGGER_NOTIFICATION_GROUP_KEY = "JITDebuggerUpdaterHost"

    /**
     * True only when both the 32-bit and 64-bit Debugger values mention the launcher; a missing
     * value becomes an empty string and yields false.
     */
    fun isRiderJITDebuggerSet() = readCurrent32JITDebugger().orEmpty().contains(JIT_DEBUGGER_EXECUTABLE_NAME)
            && readCurrent64JITDebugger().orEmpty().contains(JIT_DEBUGGER_EXECUTABLE_NAME)
    private fun isRiderJitDebuggerCommand(debuggerCmd: String?): Boolean {
        return debuggerCmd?.contains(JIT_DEBUGGER_EXECUTABLE_NAME) == true
    }

    private fun GetFileVersionInfoResult.compareFileVersions(other: GetFileVersionInfoResult) : Int {
        if (productMajor != other.productMajor)
            return productMajor.compareTo(other.productMajor)
        if (productMinor != other.productMinor)
            return productMinor.compareTo(other.productMinor)
        if (productBuild != other.productBuild)
            return productBuild.compareTo(other.productBuild)
        return productPrivate.compareTo(other.productPrivate)
    }

    private fun GetFileVersionInfoResult.format():String {
        return "$productMajor.$productMinor.$productBuild.$productPrivate"
    }
    private fun GetFileVersionInfoResult.toAssemblyVersion(): AssemblyVersion {
        return AssemblyVersion(productMajor, productMinor, productBuild, productPrivate)
    }
    /**
     * Returns false when nothing can be installed (no folder path, or no bundled launcher), and
     * true when the install folder or the registry version is missing.
     */
    suspend fun isJitDebuggerOutdated(project: Project): Boolean {
        val jitFolder = jitDebuggerFolder
        if (jitFolder == null) {
            logger.warn("Jit debugger folder is null"); return false
        }
        if (!jitFolder.exists()) {
            logger.warn("Jit debugger folder is null"); return true
        }
        val systemVersion = readJitDebuggerVersion() ?: run {
            logger.warn("JIT Debugger version in registry is missing"); return true;
        }
        val jitDebuggerFile = try {
            RiderEnvironment.getBundledFile(JIT_DEBUGGER_EXECUTABLE_NAME_64)
        } catch (e: IOException) {
            logger.warn("JIT Debugger was not found in output bin dir", e); return false
        }

        val debuggerHelperModel = DebuggerHelperHost.getInstance(project).model
        val lifetime = project.lifetime
        // The helper model is refreshed on the UI thread before getFileVersionInfo is called on
        // it.
        withContext(Dispatchers.Main) { refreshDebuggerHelperModel(debuggerHelperModel) }
        val dotnetFileDescription = debuggerHelperModel.getFileVersionInfo.startSuspending(lifetime,jitDebuggerFile.absolutePath)
        logger.info("Local file version: ${dotnetFileDescription.format()}")
        logger.info("System file version: $systemVersion")

        return systemVersion < dotnetFileDescription.toAssemblyVersion()
    }

    /**
     * The backend supplies the assembly names and both launchers are appended. Each name is tried
     * as given, then with `.dll`, then with `.exe`. Names with no match are logged and skipped, so
     * the list can be shorter than the requested set.
     */
    private suspend fun prepareJitDebuggerAssemblies(project: Project): List<File> {
        val debuggerHelperModel = DebuggerHelperHost.getInstance(project).model
        val jitDebuggerAssembly = debuggerHelperModel.getJITDebuggerAssemblies.startSuspending(project.lifetime, Unit).toMutableList();
        jitDebuggerAssembly.add(JIT_DEBUGGER_EXECUTABLE_NAME_32)
        jitDebuggerAssembly.add(JIT_DEBUGGER_EXECUTABLE_NAME_64)
        val prepared = mutableListOf<File>()
        for (assemblyName in jitDebuggerAssembly) {
            logger.info("Preparing file $assemblyName for JIT Debugger...")
            val realFileName = RiderEnvironment.getBundledFileOrNull(assemblyName) ?:
                    RiderEnvironment.getBundledFileOrNull(assemblyName + ".dll") ?:
                    RiderEnvironment.getBundledFileOrNull(assemblyName + ".exe")
            if (realFileName == null) {
                logger.warn("Unable to find file $assemblyName")
                continue
            }
            prepared.add(realFileName)
        }
        return prepared
    }

    /**
     * Each file is copied into jitDirectory under its own name, and five registry values are
     * written together with it, including the previous commands as fallbacks and the new version.
     */
    private suspend fun updateJITDebuggers(
        filesToCopy: List<File>, new32Cmd: String, new64Cmd: String,
        old32Cmd: String, old64Cmd: String,
        jitDirectory: File,
        version:String
    ) {
        val copyEntries = filesToCopy.map {
            CopyFileEntry(
                it,
                File(jitDirectory, it.name)
            )
        }
        val registryEntries = listOf(
            RegistryWriteEntry(PATH_32, "Debugger", new32Cmd),
            RegistryWriteEntry(PATH_64, "Debugger", new64Cmd),
            RegistryWriteEntry(PATH_32, "FallbackDebugger", old32Cmd),
            RegistryWriteEntry(PATH_64, "FallbackDebugger", old64Cmd),
            RegistryWriteEntry(PATH_64, "Version", version)
        )
        JITDebuggerUpdates.prepareAndExecuteScript(copyEntries, registryEntries, listOf(jitDirectory))

    }
    /**
     * Puts the saved fallbacks back as the active Debugger commands and clears Version and both
     * FallbackDebugger values with empty strings; no files are copied.
     */
    suspend fun restoreJITDebuggers(fallbackDebugger32: String, fallbackDebugger64: String) {
        val registryEntries = listOf(
            RegistryWriteEntry(PATH_32, "Debugger", fallbackDebugger32),
            RegistryWriteEntry(PATH_64, "Debugger", fallbackDebugger64),
            RegistryWriteEntry(PATH_64, "Version", ""),
            RegistryWriteEntry(PATH_32, "FallbackDebugger", ""),
            RegistryWriteEntry(PATH_64, "FallbackDebugger", "")
        )
        JITDebuggerUpdates.prepareAndExecuteScript(listOf(), registryEntries, listOf())
    }

    suspend fun updateJITDebuggerAssemblies(project: Project, installNew: Boolean) {
        // Without a target folder the user is notified on the UI thread and nothing is installed.
        val jitDebuggerExeLocation = jitDebuggerFolder ?: run {
            withContext(Dispatchers.Main) {
                NotificationGroupManager.getInstance().getNotificationGroup(JIT_DEBUGGER_NOTIFICATION_GROUP_KEY)
                    .createNotification(
                        "",
                        RiderDebuggerBundle.message("DotNetDebuggerGeneralConfigurableUi.label.jit.debugger.cant.get.localappdata.folder.path"),
                        NotificationType.INFORMATION
                    )
            }.notify(project)
            return
        }

        val preparedjitDebuggerLauncher32Dest = jitDebuggerExeLocation.resolve(JIT_DEBUGGER_EXECUTABLE_NAME_32)
        val preparedjitDebuggerLauncher64Dest = jitDebuggerExeLocation.resolve(JIT_DEBUGGER_EXECUTABLE_NAME_64)

        val prepared = prepareJitDebuggerAssemblies(project)
        // `first` throws NoSuchElementException if the bundled 64-bit launcher was not found
        // during preparation.
        val dll = prepared.first { it.name == JIT_DEBUGGER_EXECUTABLE_NAME_64 }
        val debuggerModel = DebuggerHelperHost.getInstance(project).model
        // The version recorded in the registry comes from the bundled 64-bit launcher, matching
        // what isJitDebuggerOutdated later reads.
        val fileVersion = debuggerModel.getFileVersionInfo.startSuspending(project.lifetime, dll.absolutePath).format()

        val new32 = "\"$preparedjitDebuggerLauncher32Dest\" -p %ld -e %ld -s %p"
        val new64 = "\"$preparedjitDebuggerLauncher64Dest\" -p %ld -e %ld -s %p"
        // On a fresh install the currently registered commands become the fallbacks; otherwise the
        // existing fallbacks are kept. A missing value becomes an empty string.
        val old32 = if (installNew) (readCurrent32JITDebugger() ?: "") else (readFallback32JITDebugger() ?: "")
        val old64 = if (installNew) (readCurrent64JITDebugger() ?: "") else (readFallback64JITDebugger() ?: "")

        updateJITDebuggers(prepared, new32, new64, old32, old64, jitDebuggerExeLocation, fileVersion)
    }

    fun launchJitDebuggerAssembliesCopy(project: Project, installNew: Boolean) {
        // Runs in the background on the project lifetime, so it is cancelled when the project
        // closes, and returns to the caller at once.
        project.lifetime.launch(Dispatchers.Default) {
            updateJITDebuggerAssemblies(project, installNew )

            withContext(Dispatchers.Main) {
                NotificationGroupManager.getInstance()
                    .getNotificationGroup(JIT_DEBUGGER_NOTIFICATION_GROUP_KEY)
                    .createNotification(
                        "",
                        RiderDebuggerBundle.message("JITDebuggerUpdater.notification.content.successfully.updated"),
                        NotificationType.INFORMATION
                    )
            }.notify(project)
        }
    }

    /**
     * Returns true if any Exe run configuration's exePath names the same file as targetPath,
     * compared with FileUtil.filesEqual. Configurations of other types, or with no path, are
     * skipped.
     */
    fun hasTargetRunConfiguration(project: Project, targetPath: String): Boolean {
        val configurationsList = RunManager.getInstance(project).getConfigurationsList(ExeConfigurationType())
        for (configuration in configurationsList) {
            val path = (configuration as? ExeConfiguration)?.parameters?.exePath ?: continue
            if (FileUtil.filesEqual(File(path), File(targetPath)))
                return true
        }

        return false
    }

    /**
     * Only a SecurityException is turned into null; any other exception propagates to the caller.
     */
    private fun <T>invokeSafely(function: () -> T?): T? {
        return try {
            function()
        } catch (e: SecurityException) {
            null
        }
    }

    private fun readProgramFilesEnv()  = System.getenv("ProgramFiles")
}
