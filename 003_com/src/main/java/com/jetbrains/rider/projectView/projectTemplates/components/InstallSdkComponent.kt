package com.jetbrains.rider.projectView.projectTemplates.components

import com.intellij.openapi.observable.properties.AtomicBooleanProperty

/** Installs a missing .NET SDK from the dialogs; while one install runs, template installs wait for it. */
class InstallSdkComponent {
    companion object {
        val installInProgress = AtomicBooleanProperty(false)
    }
}
