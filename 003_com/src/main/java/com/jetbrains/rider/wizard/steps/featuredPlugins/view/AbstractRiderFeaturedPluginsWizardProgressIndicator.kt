package com.jetbrains.rider.wizard.steps.featuredPlugins.view

import com.intellij.openapi.progress.util.ProgressIndicatorBase

/**
 * Progress of one plugin's installation as the featured plugins step shows it: running, failed
 * with a message, or finished.
 */
abstract class AbstractRiderFeaturedPluginsWizardProgressIndicator : ProgressIndicatorBase() {
    abstract fun fail(message: String?)
    abstract fun processFinish()
}
