package com.jetbrains.rider.wizard.steps.themes.model

import com.jetbrains.rider.wizard.steps.base.RiderWizardStepModel

enum class RiderWizardThemeKind { Light, Dark }

/** An editor color scheme offered by the theme step; [name] is the name the statistics know it by. */
data class RiderWizardSchemeModel(val name: String)

class RiderWizardThemeStepModel(var selectedThemeKind: RiderWizardThemeKind? = null,
                                var selectedScheme: RiderWizardSchemeModel? = null) : RiderWizardStepModel
