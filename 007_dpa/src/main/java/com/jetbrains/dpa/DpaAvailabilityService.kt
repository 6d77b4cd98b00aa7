/*
 * Decides once whether the Dpa integration is on and hands out the project-level service only when
 * it is. Availability needs two things: the bundled core DLL must be found, and the registry value
 * under INTEGRATION_LEVEL_KEY must be positive. Otherwise the result is Disabled, and getInstance
 * refuses to return the service.
 */
package com.jetbrains.dpa

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rider.plugins.RiderBundledPluginHelpers

@Service(Service.Level.PROJECT)
class DpaAvailabilityService(
    @Suppress("UNUSED_PARAMETER") project: Project
) {
    companion object {
        const val INTEGRATION_LEVEL_KEY = "dpa.IntegrationLevel"
        private val logger = Logger.getInstance(DpaAvailabilityService::class.java)
        /**
         * Kotlin's lazy runs this block on first access and keeps the result for the life of the
         * companion. A later change to the registry key or to the plugin files does not change
         * this value.
         */
        val availability by lazy {
            if (!isDpaAvailable())
                IntegrationLevel.Disabled
            else {
                when {
                    // For example, a registry value of 1 gives Full, while 0 or -1 falls to the
                    // else branch below.
                    Registry.intValue(INTEGRATION_LEVEL_KEY) > 0 -> IntegrationLevel.Full

                    // Zero and negative values disable the integration
                    else -> IntegrationLevel.Disabled
                }
            }
        }

        /**
         * Hands the presence check for the core DLL to the bundled-plugin helper, passing this
         * class and the shared logger.
         */
        private fun isDpaAvailable(): Boolean {
            val productCoreDllFileName = "JetBrains.DPA.Core.dll"
            return RiderBundledPluginHelpers.isAvailable(
                DpaAvailabilityService::class.java,
                productCoreDllFileName,
                logger
            )
        }

        /**
         * Throws when availability is Disabled, so callers must check availability first.
         * Otherwise it returns the project service and raises an error if the container has none.
         */
        fun getInstance(project: Project): DpaAvailabilityService {
            if (availability == IntegrationLevel.Disabled)
                throw Exception("Dpa is not available")

            return project.getService(DpaAvailabilityService::class.java)
                ?: error("Service ${DpaAvailabilityService::class.java} not found in container $project")
        }
    }
}
