package com.jetbrains.rider.wizard.steps.base

import javax.swing.JComponent

interface RiderWizardStepModel

interface RiderWizardStepView {
    val component: JComponent
    val defaultFocusedComponent: JComponent?
}

interface RiderWizardStepController {
    fun view(): RiderWizardStepView
    fun model(): RiderWizardStepModel
    fun apply()
}
