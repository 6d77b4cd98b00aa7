package com.jetbrains.rider.run.multiPlatform.ios

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.RdUpdateCodeSignKeyRequest
import com.jetbrains.rider.model.RdValidateCodeSignKeyResult
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.xamarinSettingsHostModel
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.run.configurations.multiPlatform.ios.ApplePlatformType
import com.jetbrains.rider.run.configurations.remote.RemoteConfiguration
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSDeploymentResult
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSSessionHandler
import kotlinx.coroutines.CoroutineScope

/**
 * An Apple-platform app to deploy and start: the project run ([runnableProject]), the project whose
 * bundle is deployed ([mainProjectToDeploy]: the same one, or a watch app's host app), the Mac
 * that deploys it and how the device is chosen. The debugger reaches the app at [address]:[port].
 */
class IOSExecutable(
    val runnableProject: RunnableProject,
    val mainProjectToDeploy: RunnableProject,
    val applePlatformType: ApplePlatformType,
    val infoPlist: Plist,
    val envs: Map<String, String>,
    val extraMlaunchParameters: String,
    val sessionHandler: IOSSessionHandler,
    val getDeviceFunc: suspend () -> IOSDevice,
    override var address: String,
    override var port: Int = 0,
    override var listenPortForConnections: Boolean = false,
) : RemoteConfiguration

data class IOSDeploymentInfo(val macXcodeSdkRoot: String?, val appPath: String, val sdkRoot: String?)

/** Deploys the app through the session's Mac; [rid] and [tfm] name the build of a modern (SDK-style) project. */
@Suppress("UNUSED_PARAMETER")
suspend fun deployWithProgress(state: IOSProfileState, sessionHandler: IOSSessionHandler, isDebug: Boolean,
                               appInfo: IOSProfileState.IOSAppInfo, device: IOSDevice, hostAddresses: List<String>,
                               isModernProject: Boolean, rid: String?, tfm: String?, project: RunnableProject,
                               lifetime: Lifetime): IOSDeploymentResult =
    sessionHandler.deploy(appInfo, device, isDebug, lifetime)

@Service(Service.Level.PROJECT)
class IOSUtilScope(val scope: CoroutineScope)

suspend fun validateCodeSignKey(project: Project, projectId: Int): RdValidateCodeSignKeyResult =
    project.protocolHost.protocol.xamarinSettingsHostModel.validateCodeSignKey.startSuspending(projectId)

/**
 * Offers to replace the project's signing key. "Do not ask again" clears [alwaysSuggest] and
 * answers No.
 */
fun showUpdateCodeSignKeyDialog(project: Project, result: RdValidateCodeSignKeyResult, alwaysSuggest: IOptProperty<Boolean>): Int {
    val suggestion = result.suggestedCodesignKey?.let { "\nUse the signing key \"$it\" instead?" } ?: ""
    val answer = Messages.showDialog(null, result.message + suggestion, "Signing Key", arrayOf("Yes", "No", "Do not ask again"), 0, null)
    if (answer == 2) alwaysSuggest.set(false)
    return if (answer == 0 && result.suggestedCodesignKey != null) Messages.YES else Messages.NO
}

suspend fun updateProjectProperties(projectEntity: ProjectModelEntity, project: Project, result: RdValidateCodeSignKeyResult) {
    val key = result.suggestedCodesignKey ?: return
    val projectId = projectEntity.getId(project) ?: return
    project.protocolHost.protocol.xamarinSettingsHostModel.updateCodeSignKey.startSuspending(RdUpdateCodeSignKeyRequest(projectId, key))
}

/** Runs the app without the debugger; [com.jetbrains.rider.debugger.multiPlatform.ios.runners.IOSProgramRunner] deploys and starts it. */
class IOSRunProfileState(executable: IOSExecutable, environment: ExecutionEnvironment) : IOSProfileState(executable, environment) {
    override fun getName(): String = executionEnvironment.runProfile.name

    fun execute(processHandler: ProcessHandler): ExecutionResult = DefaultExecutionResult(createConsole(processHandler), processHandler)
}

/** Runs the app under the debugger; [com.jetbrains.rider.debugger.multiPlatform.ios.runners.IOSDebugRunner] deploys and starts it. */
class IOSDebugProfileState(val executable: IOSExecutable, environment: ExecutionEnvironment) : IOSProfileState(executable, environment) {
    override fun getName(): String = executionEnvironment.runProfile.name

    /**
     * The app's output in a console, the debugger worker as the session's process: when the worker
     * ends, the app is stopped with it.
     */
    fun execute(targetProcessHandler: ProcessHandler, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult {
        workerProcessHandler.addProcessListener(object : ProcessListener {
            override fun processTerminated(event: ProcessEvent) {
                if (!targetProcessHandler.isProcessTerminated) targetProcessHandler.destroyProcess()
            }
        })
        return DefaultExecutionResult(createConsole(targetProcessHandler), workerProcessHandler)
    }
}
