/*
 * Builds a demo panel with three tabs of toggle controls (checkboxes, radio buttons and radio
 * groups) from a DemoUITestModel. content is the entry point: it makes a tabbed control, and each
 * tab builds a vertical grid and hands it to a companion extension that adds the rows. Each of
 * those extensions creates its own Property(true) and passes it to an Enabled/Disabled radio group
 * in the first row and to the enabled state of the controls in the rows below. All bindings and
 * groups are tied to the lifetime given to content.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.TabBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.description
import com.jetbrains.rd.ui.bedsl.dsl.radioGroup
import com.jetbrains.rd.ui.bedsl.dsl.radiobutton
import com.jetbrains.rd.ui.bedsl.dsl.tabbedControl
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

/**
 * The companion functions receive the tab as a parameter, since they need the model to build
 * labels and bind values.
 */
class DemoTogglesTab(private val model: DemoUITestModel) {
    companion object {
        private fun enableToggleGroup(property: Property<Boolean>, lifetime: Lifetime) =
            radioGroup("Make all controls below ", "Enabled", "Disabled", property, lifetime)

        /**
         * No value property is passed, so this checkbox holds no model state; only its enabled
         * state is bound.
         */
        private fun shortcutCheckbox(property: Property<Boolean>, lifetime: Lifetime) = checkbox("C_heckbox with shortcut").apply {
            property.bind(lifetime, enabled)
        }

        /**
         * The wrap and no-wrap checkboxes are both given model.boolQProperty, so they share one
         * checked value.
         */
        private fun wrapCheckbox(tab: DemoTogglesTab, lifetime: Lifetime, property: Property<Boolean>) =
            checkbox("`This is checkbox with ${tab.model.longText} text with wrap checking: _wrap",
                tab.model.boolQProperty,
                lifetime,
                wrap = true).apply {
                property.bind(lifetime, enabled)
            }

        /**
         * take(50) keeps at most the first 50 characters of longText; shorter text is used whole.
         */
        private fun noWrapCheckbox(tab: DemoTogglesTab, lifetime: Lifetime, property: Property<Boolean>) =
            checkbox("`This is checkbox with kinda ${tab.model.longText.take(50)} text with wrap checking: _no wrap",
                tab.model.boolQProperty,
                lifetime).apply {
                property.bind(lifetime, enabled)
            }

        private fun emptyCheckbox(property: Property<Boolean>, lifetime: Lifetime) = checkbox(text = "").apply {
            property.bind(lifetime, enabled)
        }

        private fun emptyCheckboxRow(lifetime: Lifetime, property: Property<Boolean>) =
            description("Checkbox with no text", lifetime) { emptyCheckbox(property, lifetime) }

        /**
         * Rows appear in call order. enableProperty is local, so each call gets fresh state that
         * starts at true, and all five rows share it.
         */
        private fun VerticalGridBuilder.populateCheckboxRows(lifetime: Lifetime, tab: DemoTogglesTab) {
            val enableProperty = Property(true)
            row { enableToggleGroup(enableProperty, lifetime) }
            row { shortcutCheckbox(enableProperty, lifetime) }
            row { wrapCheckbox(tab, lifetime, enableProperty) }
            row { noWrapCheckbox(tab, lifetime, enableProperty) }
            row { emptyCheckboxRow(lifetime, enableProperty) }
        }

        private fun enableRadioGroup(property: Property<Boolean>, lifetime: Lifetime) =
            radioGroup("Make all controls below ", "Enabled", "Disabled", property, lifetime)

        private fun shortcutRadioButton(property: Property<Boolean>, lifetime: Lifetime) = radiobutton("R_adiobutton with shortcut").apply {
            property.bind(lifetime, enabled)
        }

        /**
         * Both long-label radio buttons are given model.boolProperty, so they share one value.
         * This differs from the checkbox tab, which uses boolQProperty.
         */
        private fun wrapRadioButton(tab: DemoTogglesTab, lifetime: Lifetime, property: Property<Boolean>) =
            radiobutton("`This is radiobutton with ${tab.model.longText} text with wrap checking: _wrap",
                tab.model.boolProperty,
                lifetime,
                wrap = true).apply {
                property.bind(lifetime, enabled)
            }

        private fun noWrapRadioButton(tab: DemoTogglesTab, lifetime: Lifetime, property: Property<Boolean>) =
            radiobutton("`This is radiobutton with kinda ${tab.model.longText.take(50)} text with wrap checking: _no wrap",
                tab.model.boolProperty,
                lifetime).apply {
                property.bind(lifetime, enabled)
            }

        private fun emptyRadioButton(property: Property<Boolean>, lifetime: Lifetime) = radiobutton(text = "").apply {
            property.bind(lifetime, enabled)
        }

        private fun emptyRadioButtonRow(lifetime: Lifetime, property: Property<Boolean>) =
            description("Radiobutton with no text", lifetime) { emptyRadioButton(property, lifetime) }

        /**
         * Works like populateCheckboxRows: one local property, starting at true, is shared by the
         * toggle group and the four radio-button rows.
         */
        private fun VerticalGridBuilder.populateRadioButtonRows(lifetime: Lifetime, tab: DemoTogglesTab) {
            val property = Property(true)
            row { enableRadioGroup(property, lifetime) }
            row { shortcutRadioButton(property, lifetime) }
            row { wrapRadioButton(tab, lifetime, property) }
            row { noWrapRadioButton(tab, lifetime, property) }
            row { emptyRadioButtonRow(lifetime, property) }
        }

        private fun enableControlsGroup(property: Property<Boolean>, lifetime: Lifetime) =
            radioGroup("Make all controls below ", "Enabled", "Disabled", property, lifetime)

        private fun createRadioButton(text: String) = radiobutton(text)

        /**
         * This radioGroup overload takes the values list and ::createRadioButton as a factory, and
         * binds the group to model.stringProperty.
         */
        private fun selectOneRadioGroup(tab: DemoTogglesTab, lifetime: Lifetime, values: List<String>) = radioGroup("Select one:", tab.model.stringProperty, lifetime, values, ::createRadioButton)

        private fun VerticalGridBuilder.populateRadioGroupRows(lifetime: Lifetime, tab: DemoTogglesTab, values: List<String>) {
            val enableProperty = Property(true)
            row { enableControlsGroup(enableProperty, lifetime) }
            // The binding is added after the group is built, so the enabled state of the whole
            // select-one group follows the toggle in the row above.
            row { selectOneRadioGroup(tab, lifetime, values).apply { enableProperty.bind(lifetime, enabled) } }
        }
    }

    fun content(lifetime: Lifetime): BeControl {
        return tabbedControl(lifetime) {
            tab("Checkboxes") { checkboxesTab(lifetime) }
            tab("Radio buttons") { radioButtonsTab(lifetime) }
            tab("Radio groups") { radioGroupsTab(lifetime) }
        }
    }

    private fun checkboxesTab(lifetime: Lifetime) = verticalGrid {
        // this@DemoTogglesTab is needed because inside the verticalGrid lambda, this is the grid
        // builder, not the tab.
        populateCheckboxRows(lifetime, this@DemoTogglesTab)
    }

    private fun radioButtonsTab(lifetime: Lifetime) = verticalGrid {
        populateRadioButtonRows(lifetime, this@DemoTogglesTab)
    }

    private fun radioGroupsTab(lifetime: Lifetime): BeControl {
        // These three strings are the choices passed down to selectOneRadioGroup.
        val values = listOf("one", "two", "three")

        return verticalGrid {
            populateRadioGroupRows(lifetime, this@DemoTogglesTab, values)
        }
    }
}
