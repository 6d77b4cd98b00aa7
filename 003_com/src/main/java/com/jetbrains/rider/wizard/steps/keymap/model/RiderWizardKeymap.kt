package com.jetbrains.rider.wizard.steps.keymap.model

import com.jetbrains.rider.wizard.steps.base.RiderWizardStepModel

/** A keymap offered by the keymap step; [displayName] is the name the statistics know it by. */
enum class RiderWizardKeymap(val displayName: String) {
    VSCode("VS Code"),
    VisualStudio("Visual Studio"),
    VisualAssist("Visual Assist"),
    JetBrainsIde("JetBrains IDE")
}

class RiderWizardKeymapStepModel(var selectedKeymap: RiderWizardKeymap? = null) : RiderWizardStepModel
