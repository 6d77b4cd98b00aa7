// Stand-in for the platform's settings pages: a page makes its component, tells whether it is modified, and applies or resets it.
package com.intellij.openapi.options

import javax.swing.JComponent

interface UnnamedConfigurable {
  fun createComponent(): JComponent?
  fun isModified(): Boolean
  fun apply()
  fun reset() {}
  fun disposeUIResources() {}
}

interface Configurable : UnnamedConfigurable {
  fun getDisplayName(): String
  fun getHelpTopic(): String? = null

  /** A page without its own scroll pane. */
  interface NoScroll
  /** A page without the margin around it. */
  interface NoMargin
  /** A page that is of the project or of the application, as it chooses. */
  interface VariableProjectAppLevel {
    fun isProjectLevel(): Boolean
  }
  /** What a page's top component may change in the settings dialog. */
  interface TopComponentController {
    fun setLeftComponent(component: javax.swing.JComponent?)
    fun showProgress(start: Boolean)
    fun showProject(hasProject: Boolean)
  }
  /** A page that puts a component at the top of the dialog. */
  interface TopComponentProvider {
    fun isAvailable(): Boolean = true
    fun getCenterComponent(controller: TopComponentController): java.awt.Component
  }

  companion object {
    @JvmField val APPLICATION_CONFIGURABLE = com.intellij.openapi.extensions.ExtensionPointName<ConfigurableEP>("com.intellij.applicationConfigurable")
  }
}

/** A settings page as plugin.xml registers it: its id, name and the class that makes it. */
open class ConfigurableEP {
  var id: String? = null
  var displayName: String? = null
  var instanceClass: String? = null
  var providerClass: String? = null
  var bundle: String? = null
  var key: String? = null
  var pluginDescriptor: com.intellij.ide.plugins.IdeaPluginDescriptor? = null
    private set
  fun setPluginDescriptor(descriptor: com.intellij.ide.plugins.IdeaPluginDescriptor) { pluginDescriptor = descriptor }
}

interface SearchableConfigurable : Configurable {
  fun getId(): String
}

class ConfigurationException(message: String?, val title: String? = null) : Exception(message)

/** Makes a settings page, if it can be made here; registered in plugin.xml. */
abstract class ConfigurableProvider {
  abstract fun createConfigurable(): Configurable?
  open fun canCreateConfigurable(): Boolean = true
}
