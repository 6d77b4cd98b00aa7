/*
 * Holds run configurations at startup until the solution has loaded, its runnable projects model
 * has a value, and the build host reports ready. The waits run one after another on the UI
 * context. The whole step is skipped in unit test mode.
 */
package com.jetbrains.rider.projectView

import com.intellij.execution.startup.BeforeRunStartupTasks
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.util.application
import com.jetbrains.rd.framework.util.nextNotNullValue
import com.jetbrains.rd.framework.util.nextTrueValue
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.model.getRunnableProjectsModel

internal class RiderRunConfigurationReadyWaiterStartupActivity(private val project: Project) : BeforeRunStartupTasks {
    override suspend fun beforeRun() {
        // Tests skip the wait, so startup there never blocks on the solution or the build host.
        if (application.isUnitTestMode) return
        withUiContext {
            // Wait for the solution, its runnable projects and the build host to be ready
            val solution = getSolution(project)
            // Each wait suspends until its condition holds, and the waits are taken in this fixed
            // order.
            solution.isLoaded.nextTrueValue()
            solution.getRunnableProjectsModel().projects.nextNotNullValue()
            BuildHost.getInstance(project).ready.nextTrueValue()
        }
    }
}
