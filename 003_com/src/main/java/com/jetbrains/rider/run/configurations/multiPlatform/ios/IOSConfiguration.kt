/*
 * Defines a project-based run configuration for Apple platforms whose state is held in one
 * parameters object. The executor factory, the device provider, validation, XML reading and
 * writing and the project file path all work on that same instance. The editor reaches it through
 * the configuration passed to it. A clone gets its own parameters through copy() instead of the
 * source's instance.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.run.configurations.IProjectBasedRunConfiguration
import com.jetbrains.rider.run.configurations.RiderRunConfiguration
import com.jetbrains.rider.run.configurations.multiPlatform.RiderMultiPlatformConfiguration
import com.jetbrains.rider.run.devices.DevicesConfiguration
import com.jetbrains.rider.run.devices.DevicesProvider
import com.jetbrains.rider.run.multiPlatform.ios.devices.IOSDevicesProvider

import org.jdom.Element

class IOSConfiguration(
    name: String, // the name of the run configuration
    project: Project, // the project instance from which the configuration is created
    factory: ConfigurationFactory, // the factory which created the run configuration
    val iOSParameters: IOSConfigurationParameters // the parameters container
) : RiderRunConfiguration(name, project, factory, { IOSConfigurationEditor(it) }, IOSExecutorFactory(iOSParameters)),
    RiderMultiPlatformConfiguration,
    DevicesConfiguration,
    IProjectBasedRunConfiguration {

    // The same instance as iOSParameters, exposed under the interface's property name.
    override val parameters: IOSConfigurationParameters = iOSParameters

    // A new provider is built on every read, over the current parameters.
    override val provider: DevicesProvider
        get() = IOSDevicesProvider(iOSParameters)

    // Validation is delegated entirely to the parameters object.
    override fun checkConfiguration() {
        iOSParameters.validate()
    }

    // serialization of the configuration XML tag content:
    override fun readExternal(element: Element) {
        // The whole tag content is read and written by the parameters object, and the base class
        // is not called here.
        iOSParameters.readExternal(element)
    }
    override fun writeExternal(element: Element) {
        iOSParameters.writeExternal(element)
    }

    override var projectFilePath: String
        get() = iOSParameters.projectFilePath.value
        set(path) {
            iOSParameters.projectFilePath.set(path)
        }

    override fun getTargetFrameworkId(): RdTargetFrameworkId? {
        return iOSParameters.tryGetTfm()
    }

    public override fun clone(): RunConfiguration {
        // The `!!` throws if this configuration has no factory.
        val configuration = IOSConfiguration(name, project, factory!!, parameters.copy())
        // Options and copyable user data are carried over after construction, so the clone matches
        // the source beyond its parameters.
        configuration.doCopyOptionsFrom(this)
        copyCopyableDataTo(configuration)
        return configuration
    }
}
