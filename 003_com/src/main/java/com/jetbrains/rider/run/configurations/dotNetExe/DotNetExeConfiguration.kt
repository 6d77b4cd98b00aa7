/*
 * Runs a .NET executable as an IDE run configuration. Validation, persistence, the
 * external-console choice and the mixed-mode flag all come from one
 * DotNetExeConfigurationParameters object. That same object is given to DotNetExeExecutorFactory
 * when the base class is built, and the editor comes from DotNetExeSettingsEditorGroup. Base-class
 * work always runs before the parameters step, in checks and in both directions of XML
 * persistence.
 */
package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rider.build.tasks.SolutionRunConfiguration
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.debugger.mixed.mode.isMixedModeDebugFeatureEnabled
import com.jetbrains.rider.run.configurations.ExternalConsoleAwareConfiguration
import com.jetbrains.rider.run.configurations.IDotNetRunConfigurationWithPostStartupActivitiesSupport
import com.jetbrains.rider.run.configurations.RiderAsyncRunConfiguration
import com.jetbrains.rider.run.configurations.RiderConfigurationParametersAware
import com.jetbrains.rider.run.configurations.acceptsDefaultPostStartupActivity
import com.jetbrains.rider.run.configurations.createDefaultPostStartupActivity
import com.jetbrains.rider.run.startupActivities.IPostStartupActivity
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import org.jdom.Element

class DotNetExeConfiguration(name: String,
                             project: Project,
                             factory: ConfigurationFactory,
                             override val parameters: DotNetExeConfigurationParameters) :
    RiderAsyncRunConfiguration(
        name,
        project,
        factory,
        { DotNetExeSettingsEditorGroup(it) },
        DotNetExeExecutorFactory(parameters)
    ),
    IRiderDebuggable,
    SolutionRunConfiguration,
    IDotNetRunConfigurationWithPostStartupActivitiesSupport,
    ExternalConsoleAwareConfiguration,
    RiderConfigurationParametersAware<DotNetExeConfigurationParameters>,
    IMixedModeDebugAwareRunConfiguration {

    // Base-class checks run first; the parameters are then checked against the project's active
    // .NET runtime host.
    override fun checkConfiguration() {
        super.checkConfiguration()
        parameters.validate(RiderDotNetActiveRuntimeHost.getInstance(project))
    }

    // Base state is read first and the parameters then read from the same element, matching the
    // order writeExternal uses.
    override fun readExternal(element: Element) {
        super.readExternal(element)
        parameters.readExternal(element)
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        parameters.writeExternal(element)
    }

    // The choice of which post-startup activity kinds to accept goes to the shared default helper.
    override fun acceptsPostStartupActivity(activityClass: Class<out IPostStartupActivity>): Boolean {
        return acceptsDefaultPostStartupActivity(activityClass)
    }

    // The activity is built by the shared default helper; a null result means no post-startup
    // activity.
    override suspend fun createPostStartupActivity(
        runProfileState: RunProfileState,
        environment: ExecutionEnvironment
    ): IPostStartupActivity? {
        return createDefaultPostStartupActivity(runProfileState, environment)
    }

    // The clone gets its own parameters from parameters.copy(), so its constructor also builds a
    // new executor factory around that copy. factory!! throws if this configuration has no
    // factory. Base run options and copyable user data are then carried over.
    override fun clone(): RunConfiguration {
        val result = DotNetExeConfiguration(name, project, factory!!, parameters.copy())
        result.doCopyOptionsFrom(this)
        copyCopyableDataTo(result)
        return result
    }

    // Read from the parameters on each access, so editor changes show up without rebuilding the
    // configuration.
    override val useExternalConsole: Boolean
        get() = parameters.useExternalConsole

    // Both must hold: a stored mixedModeDebugging of true still gives false while the feature is
    // disabled.
    override fun useMixedDebugMode(): Boolean = isMixedModeDebugFeatureEnabled() && parameters.mixedModeDebugging
}
