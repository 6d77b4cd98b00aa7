package com.jetbrains.rider.wizard.core.model

/**
 * State shared by the steps of one wizard run.
 */
class RiderWizardContext {
    /** Set by a step whose changes (such as an installed plugin) take effect only after a restart. */
    @Volatile var restartRequired: Boolean = false
}
