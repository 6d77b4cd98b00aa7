package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.execution.CantRunException
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.IExecutorFactory
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.multiPlatform.RiderMultiPlatformConfigurationParameters
import com.jetbrains.rider.run.devices.ActiveDeviceManager
import com.jetbrains.rider.run.multiPlatform.ios.IOSDebugProfileState
import com.jetbrains.rider.run.multiPlatform.ios.IOSExecutable
import com.jetbrains.rider.run.multiPlatform.ios.IOSRunProfileState
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevice
import org.jdom.Element
import java.net.InetAddress

class IOSConfigurationParameters(
    projectFilePath: String,
    project: Project,
    var envs: Map<String, String>,
    var isPassParentEnvs: Boolean,
    var extraMlaunchParameters: String,
    var applePlatformType: ApplePlatformType,
) : RiderMultiPlatformConfigurationParameters("", projectFilePath, project) {

    companion object {
        private const val EXTRA_MLAUNCH_PARAMETERS = "EXTRA_MLAUNCH_PARAMETERS"
        private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS_IOS"
        private const val PLATFORM_TYPE = "PLATFORM_TYPE"
        private val iosKinds = setOf(RunnableProjectKinds.XamarinIOS, RunnableProjectKinds.XamarinWatchOS, RunnableProjectKinds.MAUI)
        // UIDeviceFamily codes of Info.plist
        private val familyNames = mapOf("1" to "iphone", "2" to "ipad", "3" to "tv", "4" to "watch", "6" to "mac", "7" to "vision")
    }

    override fun tryGetRunnableProject(): RunnableProject? =
        project.solution.runnableProjectsModel.projects.valueOrNull
            ?.singleOrNull { it.projectFilePath == projectFilePath.value && it.kind in iosKinds }

    /** Outputs without a platform (Xamarin.iOS) always fit; others must be built for [applePlatformType]. */
    override fun isOutputApplicable(projectOutput: ProjectOutput): Boolean {
        val platform = projectOutput.tfm?.let { NetTfmInfoUtil.tryReadTfm(it) }?.platform ?: return true
        return platform.lowercase() == applePlatformType.name.lowercase()
    }

    fun infoPlist(runnableProject: RunnableProject): Plist = InfoPlist.fromRunnableProject(runnableProject, applePlatformType) ?: Plist()

    /**
     * The device families (iphone, ipad, watch…) the project runs on, and why none are known when the
     * project is not found. Info.plist's UIDeviceFamily decides; without it a watch app runs on
     * watches and other apps on iPhones and iPads.
     */
    val families: Pair<Set<String>, String?>
        get() {
            val runnableProject = tryGetRunnableProject()
                                  ?: return emptySet<String>() to "project ${projectFilePath.value} is not found among the solution's runnable projects"
            val declared = when (val value = infoPlist(runnableProject)["UIDeviceFamily"]) {
                is List<*> -> value.mapNotNull { familyNames[it.toString().trim()] }.toSet()
                else -> setOfNotNull((value as? String)?.let { familyNames[it.trim()] })
            }
            return when {
                declared.isNotEmpty() -> declared
                runnableProject.kind == RunnableProjectKinds.XamarinWatchOS -> setOf("watch")
                else -> setOf("iphone", "ipad")
            } to null
        }

    override fun readExternal(element: Element) {
        super.readExternal(element)
        extraMlaunchParameters = JDOMExternalizerUtil.readField(element, EXTRA_MLAUNCH_PARAMETERS).orEmpty()
        val platform = JDOMExternalizerUtil.readField(element, PLATFORM_TYPE)
        applePlatformType = ApplePlatformType.entries.firstOrNull { it.name == platform } ?: ApplePlatformType.IOS
        val loaded = LinkedHashMap<String, String>()
        EnvironmentVariablesComponent.readExternal(element, loaded)
        envs = loaded
        isPassParentEnvs = JDOMExternalizerUtil.readField(element, PASS_PARENT_ENVS) != "0"
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        JDOMExternalizerUtil.writeField(element, EXTRA_MLAUNCH_PARAMETERS, extraMlaunchParameters)
        JDOMExternalizerUtil.writeField(element, PLATFORM_TYPE, applePlatformType.name)
        JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENVS, if (isPassParentEnvs) "1" else "0")
        EnvironmentVariablesComponent.writeExternal(element, envs)
    }

    /** The app to run, deployed through the active Mac connection to the device chosen in the device picker. */
    fun toExecutable(): IOSExecutable {
        val runnableProject = tryGetRunnableProject() ?: throw CantRunException(RiderRunBundle.message("dialog.message.not.specified.project.error"))
        val sessionHandler = IOSConnectionSessionHost.getInstance(project).activeSessionHandler
                             ?: throw CantRunException("No Mac is connected: connect to a Mac agent to deploy iOS applications")
        return IOSExecutable(runnableProject, runnableProject, applePlatformType, infoPlist(runnableProject), envs, extraMlaunchParameters,
                             sessionHandler, {
                                 ActiveDeviceManager.getInstance(project).device as? IOSDevice
                                 ?: throw CantRunException("No iOS device or simulator is selected")
                             }, InetAddress.getLoopbackAddress().hostAddress)
    }

    fun copy(): IOSConfigurationParameters =
        IOSConfigurationParameters(projectFilePath.value, project, RunConfigurationHelper.copyEnvs(envs), isPassParentEnvs, extraMlaunchParameters,
                                   applePlatformType)
}

class IOSExecutorFactory(private val parameters: IOSConfigurationParameters) : IExecutorFactory {
    override fun create(executorId: String, environment: ExecutionEnvironment): RunProfileState {
        parameters.validate()
        return when (executorId) {
            DefaultRunExecutor.EXECUTOR_ID -> IOSRunProfileState(parameters.toExecutable(), environment)
            DefaultDebugExecutor.EXECUTOR_ID -> IOSDebugProfileState(parameters.toExecutable(), environment)
            else -> throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
        }
    }
}
