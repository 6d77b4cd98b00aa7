package com.jetbrains.rider.wizard.steps.featuredPlugins.view

import com.intellij.openapi.progress.util.ProgressIndicatorBase

abstract class AbstractRiderFeaturedPluginsWizardProgressIndicator : ProgressIndicatorBase() {
    abstract fun fail(message: String?)
    abstract fun processFinish()
}
