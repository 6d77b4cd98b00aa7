// Stand-in for the platform's Chrome settings: a custom profile folder and extra command line options.
package com.intellij.ide.browsers.chrome

import com.intellij.ide.browsers.BrowserSpecificSettings
import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

class ChromeSettings : BrowserSpecificSettings() {
  var isUseCustomProfile: Boolean = false
  var userDataDirectoryPath: String? = null
  var commandLineOptions: String = ""

  override fun createConfigurable(): Configurable = ChromeSettingsConfigurable(this)
}

/** The settings page of Chrome's settings; applying keeps what the page holds. */
class ChromeSettingsConfigurable(private val settings: ChromeSettings) : Configurable {
  override fun getDisplayName(): String = "Chrome"
  override fun createComponent(): JComponent = JPanel()
  override fun isModified(): Boolean = false
  override fun apply() {}
  override fun reset() {}

  companion object {
    /** Chrome's own profile folder on this system. */
    @JvmStatic fun getDefaultUserDataPath(): String {
      val home = System.getProperty("user.home")
      val os = System.getProperty("os.name").lowercase()
      return when {
        os.startsWith("windows") -> (System.getenv("LOCALAPPDATA") ?: "$home\\AppData\\Local") + "\\Google\\Chrome\\User Data"
        os.startsWith("mac") -> "$home/Library/Application Support/Google/Chrome"
        else -> "$home/.config/google-chrome"
      }
    }
  }
}
