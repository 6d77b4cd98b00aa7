/*
 * Base attach debugger that turns a chosen process into a run profile and launches it through a
 * synthetic attach run configuration with the default debug executor. attachDebugSession asks the
 * subclass for a local or an SSH remote profile, based on the host type. It passes along the
 * process description given at construction. It then runs the configuration at once in unit test
 * mode and otherwise defers it through ToolWindowManager.invokeLater. The companion builds the
 * configuration, sets its profile and executes it.
 */
package com.jetbrains.rider.debugger.attach

import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.application
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.model.RdProcessInfoBase

abstract class RiderAttachDebuggerBase<TProcessInfo : RdProcessInfoBase>(
    private val rdProcessInfo: TProcessInfo
) : XAttachDebugger {

    abstract fun createLocalAttachProfile(
        processInfo: ProcessInfo,
        rdProcessInfo: TProcessInfo,
        localAttachHost: LocalAttachHost
    ): RunProfile

    abstract fun createRemoteAttachProfile(
        processInfo: ProcessInfo,
        rdProcessInfo: TProcessInfo,
        remoteAttachHost: RiderSshAttachHostBase
    ): RunProfile

    override fun attachDebugSession(
        project: Project,
        hostInfo: XAttachHost,
        processInfo: ProcessInfo
    ) {
        // Any host other than LocalAttachHost or RiderSshAttachHostBase throws
        // IllegalArgumentException before any configuration is created.
        val profile = when (hostInfo) {
            is LocalAttachHost -> createLocalAttachProfile(processInfo, rdProcessInfo, hostInfo)
            is RiderSshAttachHostBase -> createRemoteAttachProfile(processInfo, rdProcessInfo, hostInfo)
            else -> throw IllegalArgumentException("Unsupported attach host $hostInfo")
        }

        val executor = DefaultDebugExecutor.getDebugExecutorInstance()
        // In unit test mode the configuration runs synchronously on the calling thread; otherwise
        // it is queued and runs later, after attachDebugSession has returned.
        if (application.isUnitTestMode) {
            createAndRunAttachConfiguration(project, profile, executor)
        } else {
            ToolWindowManager.getInstance(project).invokeLater {
                startAttachSessionLater(project, profile, executor)
            }
        }
    }

    companion object {
        private fun createAndRunAttachConfiguration(
            project: Project,
            profile: RunProfile,
            executor: Executor
        ) {
            val factory = RiderAttachConfigurationType.FACTORY
            val runManager = RunManager.getInstance(project)
            // The settings are named after the profile. The cast below checks that the attach
            // factory produced a RiderAttachConfiguration and throws IllegalArgumentException if
            // not.
            val settings = runManager.createConfiguration(profile.name, factory)
            val attachConfiguration = settings.configuration as? RiderAttachConfiguration
                ?: throw IllegalArgumentException("Created synthetic configuration is not ${RiderAttachConfiguration::class.java.simpleName}")

            // The profile is stored on the configuration before it is executed, so the run started
            // below uses it.
            attachConfiguration.attachProfile = profile
            ProgramRunnerUtil.executeConfiguration(settings, executor)
        }

        /**
         * Only delegates to createAndRunAttachConfiguration; it is the entry point used from the
         * deferred invokeLater callback.
         */
        private fun startAttachSessionLater(
            project: Project,
            profile: RunProfile,
            executor: Executor
        ) {
            createAndRunAttachConfiguration(project, profile, executor)
        }
    }
}
