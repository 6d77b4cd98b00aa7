package com.jetbrains.rider.wizard.steps.featuredPlugins.view

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepView
import com.jetbrains.rider.wizard.steps.featuredPlugins.RiderFeaturedPluginsWizardStepController
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderWizardLoadedFeaturedPluginModel
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class RiderFeaturedPluginsWizardStepView(private val lifetime: Lifetime,
                                         private val controller: RiderFeaturedPluginsWizardStepController) : RiderWizardStepView {
    private val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    private val status = JLabel("Loading plugins...")

    init {
        panel.add(status)
    }

    override val component: JComponent get() = panel
    override var defaultFocusedComponent: JComponent? = null
        private set

    fun loadPlugins(plugins: List<RiderWizardLoadedFeaturedPluginModel>) {
        panel.removeAll()
        status.text = if (plugins.isEmpty()) "No plugins to offer" else ""
        panel.add(status)
        for (plugin in plugins) {
            val row = JPanel()
            val state = JLabel()
            val button = JButton("Install")
            row.add(JLabel(plugin.descriptor.getName() + " - " + plugin.description))
            row.add(button)
            row.add(state)
            button.addActionListener {
                button.isEnabled = false
                controller.installPlugin(plugin.descriptor, object : AbstractRiderFeaturedPluginsWizardProgressIndicator() {
                    override fun fail(message: String?) {
                        state.text = message ?: "Failed"
                        button.isEnabled = true
                    }
                    override fun processFinish() {
                        state.text = "Installed"
                    }
                })
            }
            if (defaultFocusedComponent == null) defaultFocusedComponent = button
            panel.add(row)
        }
        panel.revalidate()
    }

    fun showFailure() {
        status.text = "Cannot load plugins"
    }
}
