package com.jetbrains.rider.wizard.core.stat

import com.jetbrains.rider.environmentSetup.EnvironmentComponent
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepController
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepModel
import com.jetbrains.rider.wizard.steps.keymap.model.RiderWizardKeymap
import com.jetbrains.rider.wizard.steps.keymap.model.RiderWizardKeymapStepModel
import com.jetbrains.rider.wizard.steps.themes.model.RiderWizardSchemeModel
import com.jetbrains.rider.wizard.steps.themes.model.RiderWizardThemeKind
import com.jetbrains.rider.wizard.steps.themes.model.RiderWizardThemeStepModel

enum class RiderWizardVariant { FirstStart, FromAction }

object RiderWizardStatValues {
    /** "RiderKeymapWizardStepController" gives "Keymap" in its last group. */
    val stepRegex = Regex("^Rider(\\w+?)WizardStepController$")

    fun getStepName(step: RiderWizardStepController): String {
        val className = step.javaClass.simpleName
        return stepRegex.find(className)?.groups?.lastOrNull()?.value ?: className
    }

    fun getStepNames(steps: List<RiderWizardStepController>): List<String> = steps.map { getStepName(it) }

    fun getEnvAnalyzerName(component: EnvironmentComponent): String = component.presentableName

    fun getKeymapName(keymap: RiderWizardKeymap): String = keymap.displayName

    fun getSchemeName(scheme: RiderWizardSchemeModel): String = scheme.name
}

fun themeColors(steps: List<RiderWizardStepModel>): RiderWizardThemeKind? =
    steps.filterIsInstance<RiderWizardThemeStepModel>().firstOrNull()?.selectedThemeKind

fun schemes(steps: List<RiderWizardStepModel>): String? =
    steps.filterIsInstance<RiderWizardThemeStepModel>().firstOrNull()?.selectedScheme?.let { RiderWizardStatValues.getSchemeName(it) }

fun keymaps(steps: List<RiderWizardStepModel>): String? =
    steps.filterIsInstance<RiderWizardKeymapStepModel>().firstOrNull()?.selectedKeymap?.let { RiderWizardStatValues.getKeymapName(it) }
