package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.AtomicProperty

/**
 * Tracks the one template package being installed at a time (null when none), so that every
 * install component of the dialogs can disable itself while another install runs.
 */
@Service(Service.Level.APP)
class TemplatesInstallService {
    val currentlyInstalling = AtomicProperty<String?>(null)

    fun startInstallation(packageName: String) = currentlyInstalling.set(packageName)

    fun finishInstallation() {
        if (currentlyInstalling.get() != null) currentlyInstalling.set(null)
    }

    companion object {
        fun getInstance(): TemplatesInstallService = service()
    }
}
