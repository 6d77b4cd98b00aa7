/*
 * Launches or debugs a .NET iOS, watchOS or Mac Catalyst app on a chosen Apple device, with every
 * step driven by the wrapped iosExecutable. getState hands off to a run or debug state, depending
 * on the executor. checkBeforeExecution can stop the launch after offering to fix the code-signing
 * key. Callers then obtain the device with getDevice, build an IOSAppInfo with getAppInfo, and
 * pass both to deploy. deploy works out the runtime identifier and target framework, runs
 * deployWithProgress, and then searches the session handler's candidate folders for the built .app
 * bundle.
 */
package com.jetbrains.rider.run.multiPlatform.ios

import com.intellij.execution.CantRunException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.putUserData
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.info
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.warn
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.model.DeploymentResultStatus
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdValidateCodeSignKeyResult
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.xamarinSettingsHostModel
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.IDotNetRunProfile
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.NetTfmInfo
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.multiPlatform.ios.ApplePlatformType
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSUtil
import com.jetbrains.rider.run.configurations.multiPlatform.ios.toPlatformType
import com.jetbrains.rider.run.configurations.remote.MonoConnectRemoteProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSConnectedDeviceKind
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSSimulatorKind
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSSessionHandler
import com.jetbrains.rider.stacktrace.RiderStacktraceUtil
import icons.RiderIcons
import java.io.File
import java.util.Locale
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Abstract base over a single IOSExecutable, which supplies the project, device lookup,
 * Info.plist, session handler and environment for every method below.
 */
abstract class IOSProfileState(
    private val iosExecutable: IOSExecutable,
    executionEnvironment: ExecutionEnvironment
) : MonoConnectRemoteProfileState(iosExecutable, executionEnvironment), IDotNetRunProfile {

    companion object {
        private val logger = getLogger<IOSProfileState>()

        private const val MAUI_IPHONE_RUNTIME_IDENTIFIER = "ios-arm64"
        private const val MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER = "iossimulator-x64"
        private const val MAUI_SIMULATOR_ARM64_RUNTIME_IDENTIFIER = "iossimulator-arm64"
        private const val MAUI_MACCATALYST_X64_RUNTIME_IDENTIFIER = "maccatalyst-x64"
        private const val MAUI_MACCATALYST_ARM64_RUNTIME_IDENTIFIER = "maccatalyst-arm64"
        /**
         * Used only by getPossibleAppBaseFolders, which checks whether the last segment of a
         * working directory is one of these five RIDs and, if so, swaps it for the RID computed
         * for the current device.
         */
        private val MAUI_RUNTIME_IDENTIFIERS = setOf(
            MAUI_IPHONE_RUNTIME_IDENTIFIER,
            MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER,
            MAUI_SIMULATOR_ARM64_RUNTIME_IDENTIFIER,
            MAUI_MACCATALYST_X64_RUNTIME_IDENTIFIER,
            MAUI_MACCATALYST_ARM64_RUNTIME_IDENTIFIER
        )
    }

    /**
     * These delegate on every read, so they reflect the executable's current values instead of a
     * snapshot taken at construction.
     */
    val sessionHandler get() = iosExecutable.sessionHandler
    val envs get() = iosExecutable.envs
    val extraMlaunchParameters get() = iosExecutable.extraMlaunchParameters
    override val consoleKind: ConsoleKind = ConsoleKind.Normal
    override val attached: Boolean get() = false

    override fun getIcon(): Icon? = RiderIcons.RunConfigurations.XamarinApplePhone

    /**
     * Creates a console for the environment's project and attaches it to processHandler so that
     * process output appears in it. The Rider stacktrace flag is set only when the console is a
     * ConsoleViewImpl; other console implementations are returned without it.
     */
    fun createConsole(processHandler: ProcessHandler): ExecutionConsole {
        val console = TextConsoleBuilderFactory.getInstance().createBuilder(executionEnvironment.project).console
        if (console is ConsoleViewImpl)
            console.putUserData(RiderStacktraceUtil.RIDER_CONSOLE_VIEW_DATA_KEY, true)

        console.attachToProcess(processHandler)
        return console
    }

    /**
     * Chooses the state by executor id: Run and Debug each get a fresh state built from the same
     * iosExecutable and this instance's executionEnvironment. Any other executor fails with
     * CantRunException.
     */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
        return when (executor.id) {
            ToolWindowId.RUN -> IOSRunProfileState(iosExecutable, executionEnvironment)
            ToolWindowId.DEBUG -> IOSDebugProfileState(iosExecutable, executionEnvironment)
            else -> throw CantRunException(
                RiderRunBundle
                    .message("dialog.message.unsupported.executor.error", executor.id)
            )
        }
    }

    /**
     * tryValidateSigningKey returns false only when the user accepted the update dialog. The run
     * is cancelled in that case while the property update proceeds on its own; in every other case
     * execution continues.
     */
    override suspend fun checkBeforeExecution() {
        val project = executionEnvironment.project
        if (!tryValidateSigningKey(project)) {
            throw CantRunException(RiderRunBundle.message("rider.IOSDevicesRefresher.dialog.message.invalid.signing.key.for.project"))
        }
    }

    // This method returns true if execution should continue and false if it is required to cancel it
    private suspend fun tryValidateSigningKey(project: Project): Boolean {
        // A reactive setting; hasTrueValue is false when it is unset or false, and then no
        // validation happens at all. The same property object is later handed to the dialog.
        val alwaysSuggestUpdateCodesignKey = project.protocolHost.protocol.xamarinSettingsHostModel
            .iOSAlwaysSuggestUpdateCodesignKey
        if (!alwaysSuggestUpdateCodesignKey.hasTrueValue) {
            return true
        }

        // Only physical connected devices need signing, so a run limited to simulators or other
        // platforms skips the check.
        val kind = IOSUtil.getCurrentPlatforms(iosExecutable)
        if (!kind.contains(IOSConnectedDeviceKind)) {
            return true
        }

        // Each lookup failure returns true and lets the run proceed unvalidated: a project file
        // missing from the VFS, zero or several project entities (singleOrNull yields null for
        // both), or an entity without an id.
        val projectVFile = VfsUtil.findFileByIoFile(File(iosExecutable.mainProjectToDeploy.projectFilePath), true)
                ?: return true

        val entities = WorkspaceModel.getInstance(project).getProjectModelEntities(projectVFile, project)
        val projectEntity = entities.singleOrNull { it.isProject() } ?: return true
        val projectId = projectEntity.getId(project) ?: return true

        // Validation and the dialog run on the Main dispatcher, while this suspend function
        // resumes afterwards on its original context.
        val validationResult = withContext(Dispatchers.Main) { validateCodeSignKey(project, projectId) }
        if (validationResult.success) {
            return true
        }

        val dialogResult =
            withContext(Dispatchers.Main) { showUpdateCodeSignKeyDialog(project, validationResult, alwaysSuggestUpdateCodesignKey) }
        // Only Messages.YES cancels the run; No, Cancel or closing the dialog all let it continue
        // despite the failed validation.
        return when (dialogResult) {
            Messages.YES -> {
                schedulePropertiesUpdate(projectEntity, project, validationResult)
                false
            }
            else -> true
        }
    }

    /**
     * Launches the update in the project-level IOSUtilScope on Main and does not wait for it, so
     * the update is not bound to this run and continues after the run has been cancelled.
     */
    private fun schedulePropertiesUpdate(
        projectEntity: ProjectModelEntity,
        project: Project,
        result: RdValidateCodeSignKeyResult
    ) {
        val scope = project.service<IOSUtilScope>().scope
        scope.launch(Dispatchers.Main) { updateProjectProperties(projectEntity, project, result) }
    }

    /**
     * Holds launch parameters collected by getAppInfo; a null debugOverWiFi means no project
     * setting was found.
     */
    data class IOSAppInfo(
        val bundleIdentifier: String?,
        val minRuntimeVersion: String?,
        val debuggerPort: Int,
        val debugOverWiFi: Boolean?,
        val isSimulator: Boolean
    ) {
        /**
         * Precedence: simulators always count as Wi-Fi mode, then an explicit project setting
         * wins, and only a null setting falls back to the device link. For example, a physical
         * device with debugOverWiFi null that is connected over USB gives false.
         */
        fun isWiFiMode(device: IOSDevice): Boolean {
            return when {
                isSimulator -> true
                debugOverWiFi == true -> true
                debugOverWiFi == false -> false
                else -> !device.isConnectedOverUsb
            }
        }
    }

    /**
     * Expects appInfo and device from getAppInfo and getDevice. It throws CantRunException when
     * deployment reports Failed or when no bundle directory exists; otherwise it returns the Xcode
     * SDK root, the bundle path and the optional Xamarin SDK root.
     */
    suspend fun deploy(
        lifetime: Lifetime,
        sessionHandler: IOSSessionHandler,
        appInfo: IOSAppInfo,
        device: IOSDevice,
        isDebug: Boolean
    ): IOSDeploymentInfo {
        val project = iosExecutable.mainProjectToDeploy
        // getAssemblyName uses single, so a missing or duplicated AssemblyName attribute throws
        // here, before anything is deployed.
        val bundleName = getAssemblyName(project)
        val isModernProject = isModernProject(project)
        val tfmInfo = findMatchingTfmInfo(project)
        // For non-modern projects findMatchingTfmInfo is null, so both rid and tfm are null and
        // deployment proceeds without them.
        val (rid, tfm) =
            if (tfmInfo != null)
                Pair(
                    getRuntimeIdentifier(project, tfmInfo, device, sessionHandler.osCpuKind),
                    tfmInfo.tfmString
                )
            else
                Pair(null, null)

        // Host addresses are fetched on the caller's context before switching to Main for the
        // deployment itself.
        val hostAddresses = sessionHandler.getHostAddresses()
        val deploymentResult = withContext(Dispatchers.Main) {
            deployWithProgress(
                this@IOSProfileState,
                sessionHandler,
                isDebug,
                appInfo,
                device,
                hostAddresses,
                isModernProject,
                rid,
                tfm,
                project,
                lifetime
            )
        }
        // Only the Failed status aborts; each error line is logged separately before the
        // user-facing exception. Every other status continues to the bundle search.
        if (deploymentResult.status == DeploymentResultStatus.Failed) {
            logger.warn { "Xamarin.iOS deployment failed:" }
            deploymentResult.errors.forEach { logger.warn { it } }
            throw CantRunException(RiderRunBundle.message("rider.IOSProfileState.dialog.message.deployment.failed.see.output"))
        }

        val startFolders = getPossibleAppBaseFolders(iosExecutable.mainProjectToDeploy, device, sessionHandler, bundleName, tfmInfo)
        val deviceSpecificFolderName = getDeviceSpecificFolderName(project, device)
        // For watchOS runs, the watch app is nested inside the main bundle. With main bundle App
        // and runnable assembly WatchApp, the suffix produces App.app/Watch/WatchApp.app.
        val appSuffix = if (
            iosExecutable.runnableProject.kind == RunnableProjectKinds.XamarinWatchOS
        ) "/Watch/${getAssemblyName(iosExecutable.runnableProject)}.app" else ""

        logger.info { "Possible app base paths: ${startFolders.joinToString()}" }
        logger.info { "Device specific folder name: $deviceSpecificFolderName" }
        logger.info { "App suffix: $appSuffix" }
        val appPath = findApp(deviceSpecificFolderName, startFolders, bundleName, appSuffix, sessionHandler)

        if (appPath == null)
            throw CantRunException(RiderMultiPlatformBundle.message("rider.ios.cant.find.app", bundleName))
        logger.info { "application bundle path is $appPath" }

        // Optional: singleOrNull gives null both when the attribute is absent and when it is
        // duplicated, and a null value is passed through unchanged.
        val sdkRoot = iosExecutable.runnableProject.customAttributes.singleOrNull { it.key == Key.XamarinSdkRoot }?.value
        if (sdkRoot != null) {
            logger.info { "Xamarin SDK root: $sdkRoot" }
        }

        val macXcodeSdkRoot = sessionHandler.getMacXcodeSdkRoot()

        return IOSDeploymentInfo(macXcodeSdkRoot, appPath, sdkRoot)
    }

    /**
     * Makes two passes over possibleAppBaseFolders in list order and returns the first directory
     * that the session handler reports as existing. The device-specific pass runs only when a
     * folder name was computed; if it finds nothing, the search falls back to dir/bundleName.app
     * plus the suffix, and null means neither pass matched.
     */
    private suspend fun findApp(
        deviceSpecificFolderName: String?,
        possibleAppBaseFolders: List<String>,
        bundleName: String,
        appSuffix: String,
        sessionHandler: IOSSessionHandler
    ): String? {
        if (deviceSpecificFolderName != null) {
            logger.info { "Trying to find device-specific build" }
            for (dir in possibleAppBaseFolders) {
                val filePath = "$dir/$deviceSpecificFolderName/$bundleName.app$appSuffix"
                if (sessionHandler.directoryExists(filePath)) {
                    logger.info { "Found app file: $filePath" }
                    return filePath
                }
            }
            logger.warn { "Failed to find app bundle $bundleName inside device-specific directory" }
        }

        logger.info { "Trying to find non device-specific build" }
        for (dir in possibleAppBaseFolders) {
            val filePath = "$dir/$bundleName.app$appSuffix"
            if (sessionHandler.directoryExists(filePath)) {
                logger.info { "Found app file: $filePath" }
                return filePath
            }
        }
        return null
    }

    /**
     * Returns null when the build is not device-specific or when the device runtime version or
     * model identifier is unknown. Example: model identifier iPhone14,2 with runtime version 16.0
     * gives device-builds/iphone14.2-16.0. The lowercase step uses the default locale.
     */
    private fun getDeviceSpecificFolderName(project: RunnableProject, device: IOSDevice): String? {
        val isDeviceSpecificBuild = isDeviceSpecificBuild(project)
        val version = device.runtime.version
        return if (isDeviceSpecificBuild) {
            if (version == null) {
                logger.warn { "Device-specific build is set, however, we were not able to obtain device runtime version" }
                return null
            }

            val modelIdentifier = device.type.modelIdentifier
            if (modelIdentifier == null) {
                logger.warn { "Device-specific build is set, however, model identifier is null" }
                return null
            }

            val folder = "device-builds/${modelIdentifier.lowercase(Locale.getDefault()).replace(",", ".")}-$version"
            logger.info { "Device specific build is enabled. Folder: $folder" }
            return folder
        } else {
            null
        }
    }

    private fun getAssemblyName(runnableProject: RunnableProject) = runnableProject.customAttributes.single {
        it.key == Key.AssemblyName
    }.value

    /**
     * Modern projects never use device-specific builds; for others, the DeviceSpecificBuild
     * attribute must equal true, compared case-insensitively.
     */
    private fun isDeviceSpecificBuild(runnableProject: RunnableProject): Boolean {
        if (isModernProject(runnableProject)) return false

        val attr = runnableProject.customAttributes.singleOrNull { it.key == Key.DeviceSpecificBuild }
        return attr != null && attr.value.equals("true", true)
    }

    // Note that NetTfmInfo can be null!
    private fun findMatchingTfmInfo(runnableProject: RunnableProject): NetTfmInfo? {
        // Returns the first project output, in list order, whose parsed TFM platform matches the
        // executable's Apple platform type name case-insensitively, maps to a platform type, and
        // is not .NET Framework. Non-modern projects always get null, and so does a modern project
        // where no output qualifies.
        if (!isModernProject(runnableProject)) return null

        for (output in runnableProject.projectOutputs) {
            val tfmInfo = output.tfm?.let { NetTfmInfoUtil.tryReadTfm(it) }
            val platform = tfmInfo?.platform?.lowercase()
            val activeProjectTypePlatform = iosExecutable.applePlatformType.name.lowercase()
            if (platform == activeProjectTypePlatform) {
                val outputTfm = output.tfm
                if (outputTfm != null) {
                    // Parsing again yields the same info as tfmInfo above; an unparseable TFM
                    // simply skips to the next output.
                    val matchingTfmInfo = NetTfmInfoUtil.tryReadTfm(outputTfm) ?: continue
                    // .NET Framework target frameworks are skipped
                    if (matchingTfmInfo.toPlatformType() == null || matchingTfmInfo.isNetFramework) continue
                    return matchingTfmInfo
                }
            }
        }

        return null
    }

    /**
     * Uses any, so duplicated IsModernProject attributes are tolerated as long as one of them says
     * true, in any letter case.
     */
    private fun isModernProject(runnableProject: RunnableProject): Boolean {
        return runnableProject.customAttributes.any {
            it.key == Key.IsModernProject && it.value.equals("true", true) }
    }

    private fun getPossibleAppBaseFolders(
        project: RunnableProject,
        device: IOSDevice,
        sessionHandler: IOSSessionHandler,
        bundleName: String,
        tfm: NetTfmInfo?
    ): List<String> {
        logger.info { "Evaluating application bundle path for $project and bundleName $bundleName..." }

        // An empty projectOutputs list is a hard error, even when a TFM was requested.
        val projectOutput = project.projectOutputs.firstOrNull() ?:
        throw CantRunException(RiderRunBundle.message("rider.IOSProfileState.dialog.message.list.project.outputs.empty"))

        // Prefers the output whose TFM presentableName equals the lowercased requested TFM string;
        // if none matches, it falls back to the first output.
        val projectOutputWithRequestedTfm = if (tfm != null) {
            val requestedTfm = tfm.tfmString.lowercase(Locale.ROOT)
            project.projectOutputs.firstOrNull { requestedTfm == it.tfm?.presentableName } ?: projectOutput
        }
        else projectOutput

        var workingDirectory = projectOutputWithRequestedTfm.workingDirectory
        // for new project model replace runtime identifier manually in working directory
        if (isModernProject(project) && tfm != null) {
            val workingDirectoryFile = File(workingDirectory)

            if (workingDirectoryFile.name in MAUI_RUNTIME_IDENTIFIERS) {
                val rid = getRuntimeIdentifier(project, tfm, device, sessionHandler.osCpuKind)
                workingDirectory = File(workingDirectoryFile.parent, rid).absolutePath
            }
        }

        // The session handler expands this directory into the candidate list that findApp walks in
        // order.
        return sessionHandler.getPossibleAppBaseFolders(workingDirectory, tfm?.tfmString, project)
    }

    /**
     * iOS TFMs go through full detection and Mac Catalyst TFMs use the CPU/device rule. Any other
     * platform type, including a null one, throws IllegalStateException from error.
     */
    private fun getRuntimeIdentifier(
        runnableProject: RunnableProject,
        tfm: NetTfmInfo,
        device: IOSDevice,
        cpuKind: CPUKind
    ): String {
        return when (tfm.toPlatformType()) {
            ApplePlatformType.IOS -> detectRuntimeIdentifier(runnableProject, device, tfm, cpuKind)
            ApplePlatformType.MACCATALYST -> getMacCatalystRuntimeIdentifier(device, cpuKind)
            else -> error("macOS tfm is not expected")
        }
    }

    /**
     * Order of rules: a connected device gives ios-arm64; then the force-x64 flag; then an
     * explicit or listed x64 simulator RID; then TFM major version 7 or lower gives x64. Only
     * after those does the host CPU decide, with MacOs64 giving x64 and anything else arm64.
     */
    private fun detectRuntimeIdentifier(
        runnableProject: RunnableProject,
        device: IOSDevice,
        tfm: NetTfmInfo,
        cpuKind: CPUKind
    ): String {
        // Used only to format the outputs in the log message below.
        val formatProjectOutput: (ProjectOutput) -> CharSequence =
            { projectOutput: ProjectOutput -> "Exe: ${projectOutput.exePath}, Working Dir: ${projectOutput.workingDirectory}, Configuration: ${projectOutput.configuration}" }

        logger.info { "Detecting runtime identifier, project: ${runnableProject.projectFilePath}. Target device: ${device.name}" }
        logger.info { "TFM: ${tfm.tfmString} (Major version: ${tfm.majorVersion}). Platform: ${tfm.platform}" }
        logger.info {
            "Outputs: [${System.lineSeparator()}${
                runnableProject.projectOutputs.joinToString(
                    System.lineSeparator(),
                    transform = formatProjectOutput
                )
            }]"
        }

        val customAttributes = runnableProject.customAttributes
        val runtimeIdentifier =
            customAttributes.singleOrNull { it.key == Key.RuntimeIdentifier }?.value
        val runtimeIdentifiers =
            customAttributes.singleOrNull { it.key == Key.RuntimeIdentifiers }?.value
        // The value is lowercased and parsed strictly, so TRUE counts as true, while a value such
        // as yes, or a missing attribute, gives false.
        val forceSimulatorX64Usage =
            customAttributes.singleOrNull { it.key == Key.ForceSimulatorX64ArchitectureInIde }?.value?.lowercase()?.toBooleanStrictOrNull()
                ?: false

        logger.info { "RuntimeIdentifier: $runtimeIdentifier, RuntimeIdentifiers: $runtimeIdentifiers, ForceUseSimulatorX64: $forceSimulatorX64Usage" }

        if (device.kind == IOSConnectedDeviceKind) {
            logger.info { "Device kind is $IOSConnectedDeviceKind, return physical device RID" }
            return MAUI_IPHONE_RUNTIME_IDENTIFIER
        }

        if (forceSimulatorX64Usage) {
            logger.info { "Force usage of simulator x64 is set, return x64 RID" }
            return MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER
        }

        // RuntimeIdentifiers is consulted only when RuntimeIdentifier is null, and the check is a
        // substring test. For example, iossimulator-x64;iossimulator-arm64 matches and returns
        // x64, even on arm64 hosts.
        if (runtimeIdentifier == MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER ||
            (runtimeIdentifier == null && runtimeIdentifiers?.contains(MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER) == true)) {
            logger.info { "RuntimeIdentifier is x64, return it" }
            return MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER
        }

        // Example: net7.0-ios on an Apple Silicon simulator still gets iossimulator-x64;
        // net8.0-ios reaches the CPU check below.
        if (tfm.majorVersion <= 7) {
            logger.info { "TFM <= 7.0, arm64 simulator RID is not supported yet" }
            return MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER
        }

        logger.info { "OS Kind: $cpuKind" }

        // for intel mac use x64 and
        // for app silicon mac use arm64
        return if (cpuKind == CPUKind.MacOs64)
            MAUI_SIMULATOR_X64_RUNTIME_IDENTIFIER
        else
            MAUI_SIMULATOR_ARM64_RUNTIME_IDENTIFIER
    }

    /**
     * x64 is chosen only when the host CPU kind is MacOs64 and the device kind is
     * IOSSimulatorKind; every other combination gets the arm64 RID.
     */
    private fun getMacCatalystRuntimeIdentifier(
        device: IOSDevice,
        cpuKind: CPUKind
    ): String {
        return if (cpuKind == CPUKind.MacOs64 && device.kind == IOSSimulatorKind) {
            MAUI_MACCATALYST_X64_RUNTIME_IDENTIFIER
        } else {
            MAUI_MACCATALYST_ARM64_RUNTIME_IDENTIFIER
        }
    }

    /**
     * Info.plist values take priority over project attributes for the bundle id and minimum OS
     * version. The debugger port comes from the IOSDebuggerPort attribute when it parses as an
     * integer; otherwise the session handler is asked for a free port, so a non-numeric attribute
     * is treated like a missing one.
     */
    suspend fun getAppInfo(device: IOSDevice): IOSAppInfo {
        val project = iosExecutable.runnableProject
        val customAttributes = project.customAttributes
        val bundleId =
            iosExecutable.infoPlist.getString("CFBundleIdentifier")
                ?: customAttributes.singleOrNull { it.key == Key.IOSBundleIdentifier }?.value
        val runtimeVersion =
            iosExecutable.infoPlist.getString("MinimumOSVersion")
                ?: customAttributes.singleOrNull { it.key == Key.IOSMinimumOSVersion }?.value

        val port = customAttributes.singleOrNull { it.key == Key.IOSDebuggerPort }?.value
        val debugOverWiFi =
            customAttributes.singleOrNull { it.key == Key.IOSDebugOverWiFi }?.value?.toBoolean()

        val portNumber = port?.toIntOrNull()
        return if (portNumber != null) {
            IOSAppInfo(
                bundleId,
                runtimeVersion,
                portNumber,
                debugOverWiFi,
                device.kind == IOSSimulatorKind
            )
        } else {
            val freePort = sessionHandler.getFreePort(10000)
            IOSAppInfo(
                bundleId,
                runtimeVersion,
                freePort,
                debugOverWiFi,
                device.kind == IOSSimulatorKind
            )
        }
    }

    /**
     * Calls getDeviceFunc on every invocation; the result is not cached here.
     */
    suspend fun getDevice(): IOSDevice {
        return iosExecutable.getDeviceFunc()
    }
}
