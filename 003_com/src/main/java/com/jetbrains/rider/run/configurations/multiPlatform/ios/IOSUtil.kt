package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.devices.DeviceKind
import com.jetbrains.rider.run.multiPlatform.ios.IOSExecutable
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSConnectedDeviceKind
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSSimulatorKind

object IOSUtil {
    /**
     * The device kinds a project is built for: its Platform "iPhone" builds for devices,
     * "iPhoneSimulator" for simulators; any other (or none, as in SDK-style projects) for both.
     */
    fun getCurrentPlatforms(project: RunnableProject?): List<DeviceKind> =
        when (project?.customAttributes?.singleOrNull { it.key == Key.Platform }?.value?.lowercase()) {
            "iphone" -> listOf(IOSConnectedDeviceKind)
            "iphonesimulator" -> listOf(IOSSimulatorKind)
            else -> listOf(IOSConnectedDeviceKind, IOSSimulatorKind)
        }

    fun getCurrentPlatforms(executable: IOSExecutable): List<DeviceKind> = getCurrentPlatforms(executable.runnableProject)

    fun getCurrentPlatforms(parameters: IOSConfigurationParameters): List<DeviceKind> = getCurrentPlatforms(parameters.tryGetRunnableProject())
}
