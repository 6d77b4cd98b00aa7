package com.jetbrains.rider.wizard.core.model

class RiderWizardContext {
    /** Set by a step whose changes (such as an installed plugin) take effect only after a restart. */
    @Volatile var restartRequired: Boolean = false
}
