// Stand-in for the platform's plugin logo loader; this host's plugins have no logos.
package com.intellij.ide.plugins.newui

import com.intellij.ide.plugins.IdeaPluginDescriptor
import javax.swing.Icon

object PluginLogoApi {
  @JvmStatic fun getIcon(descriptor: IdeaPluginDescriptor, width: Int, height: Int, loader: Any?): Icon? = null
}
