package com.jetbrains.rider.settings.contextActions

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import javax.swing.JComponent
import javax.swing.JPanel

/** Provides the context actions page that stands in the place of the platform's intentions page. */
class RiderContextActionsConfigurableProvider : ConfigurableProvider() {
  override fun createConfigurable(): Configurable = object : Configurable {
    override fun getDisplayName(): String = "Context Actions"
    override fun createComponent(): JComponent = JPanel()
    override fun isModified(): Boolean = false
    override fun apply() {}
  }
}
