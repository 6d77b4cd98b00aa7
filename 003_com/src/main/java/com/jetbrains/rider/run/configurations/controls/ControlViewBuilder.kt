package com.jetbrains.rider.run.configurations.controls

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rider.run.configurations.controls.runtimeSelection.RuntimeSelector
import com.jetbrains.rider.run.configurations.controls.startBrowser.BrowserSettingsEditor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Builds the Swing form of a run configuration view model: a row per control, each component
 * bound both ways to the control's properties while [lifetime] lasts.
 */
class ControlViewBuilder(private val lifetime: Lifetime, private val project: Project, private val helpId: String) {
    fun build(viewModel: RunConfigurationViewModelBase): JComponent {
        val panel = JPanel(GridBagLayout())
        panel.name = helpId
        viewModel.controls.forEachIndexed { row, control ->
            val label = JLabel(control.name)
            val component = createComponent(control)
            component.name = control.id
            control.isEnabled.advise(lifetime) { component.isEnabled = it }
            control.isVisible.advise(lifetime) { label.isVisible = it; component.isVisible = it }
            panel.add(label, GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, Insets(2, 0, 2, 8), 0, 0))
            panel.add(component, GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Insets(2, 0, 2, 0), 0, 0))
        }
        return panel
    }

    private fun createComponent(control: ControlBase): JComponent = when (control) {
        is PathSelector -> textField(control.path)
        is ProgramParametersEditor -> textField(control.parametersString)
        is TextEditor -> textField(control.text)
        is FlagEditor -> JCheckBox().also { box ->
            control.isSelected.advise(lifetime) { box.isSelected = it }
            box.addActionListener { control.isSelected.set(box.isSelected) }
        }
        is EnvironmentVariablesEditor -> JLabel().also { label ->
            control.envs.advise(lifetime) { envs -> label.text = envs.entries.joinToString(";") { "${it.key}=${it.value}" } }
        }
        is EnvironmentVariablesViewer -> JLabel().also { label ->
            control.envs.advise(lifetime) { envs -> label.text = envs.entries.joinToString(";") { "${it.key}=${it.value}" } }
        }
        is InfoLabel -> JLabel().also { label -> control.text.advise(lifetime) { label.text = it } }
        is ViewSeparator -> JSeparator()
        is StringSelector -> JComboBox<String>().also { box ->
            control.stringList.advise(lifetime) { box.removeAllItems(); control.stringList.forEach(box::addItem) }
            control.string.advise(lifetime) { box.selectedItem = it }
            box.addActionListener { (box.selectedItem as? String)?.let { control.string.set(it) } }
        }
        is ProjectSelector -> JComboBox<String>().also { box ->
            control.projectList.advise(lifetime) { box.removeAllItems(); control.projectList.forEach { box.addItem(it.name) } }
            control.project.advise(lifetime) { box.selectedItem = it.name }
            box.addActionListener { control.projectList.firstOrNull { it.name == box.selectedItem }?.let { control.project.set(it) } }
        }
        is LaunchProfileSelector -> JComboBox<String>().also { box ->
            control.profileList.advise(lifetime) { box.removeAllItems(); control.profileList.forEach { box.addItem(it.name) } }
            control.profile.advise(lifetime) { box.selectedItem = it.name }
            box.addActionListener { control.profileList.firstOrNull { it.name == box.selectedItem }?.let { control.profile.set(it) } }
        }
        is RuntimeSelector -> JLabel().also { label -> control.runtime.advise(lifetime) { label.text = it?.toString() ?: "" } }
        is BrowserSettingsEditor -> JCheckBox().also { box ->
            control.settings.advise(lifetime) { box.isSelected = it.startAfterLaunch }
            control.isLaunchBrowserCheckBoxEditable.advise(lifetime) { box.isEnabled = it }
            box.addActionListener { control.settings.set(control.settings.value.copy(startAfterLaunch = box.isSelected)) }
        }
        else -> JLabel()
    }

    private fun textField(property: IProperty<String>): JTextField {
        val field = JTextField()
        var updating = false
        property.advise(lifetime) { value ->
            if (field.text != value) {
                updating = true
                field.text = value
                updating = false
            }
        }
        field.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = changed()
            override fun removeUpdate(e: DocumentEvent) = changed()
            override fun changedUpdate(e: DocumentEvent) = changed()
            private fun changed() { if (!updating) property.set(field.text) }
        })
        return field
    }
}
