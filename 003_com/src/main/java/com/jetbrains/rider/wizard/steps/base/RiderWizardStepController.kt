package com.jetbrains.rider.wizard.steps.base

import javax.swing.JComponent

/** What a wizard step holds: the choices made on it. */
interface RiderWizardStepModel

/** What a wizard step shows. */
interface RiderWizardStepView {
    val component: JComponent
    val defaultFocusedComponent: JComponent?
}

/** One step of the wizard: its view and model, and what it does when the wizard is finished. */
interface RiderWizardStepController {
    fun view(): RiderWizardStepView
    fun model(): RiderWizardStepModel
    fun apply()
}
