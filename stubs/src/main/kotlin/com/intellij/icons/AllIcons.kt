// Stand-in for the platform's icon set: every icon is a blank 16x16 icon (look and feel only).
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** A named blank icon. */
class PlatformIcon(val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = name
}

object AllIcons {
  object Welcome {
    @JvmField val Open: Icon = PlatformIcon("Welcome.Open")
    @JvmField val OpenSelected: Icon = PlatformIcon("Welcome.OpenSelected")
  }
  object Run {
    @JvmField val Stop: Icon = PlatformIcon("Run.Stop")
  }
  object Nodes {
    @JvmField val DoneMark: Icon = PlatformIcon("Nodes.DoneMark")
    @JvmField val Plugin: Icon = PlatformIcon("Nodes.Plugin")
  }
  object Ide {
    @JvmField val External_link_arrow: Icon = PlatformIcon("Ide.External_link_arrow")
  }
  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = PlatformIcon("Toolwindows.ToolWindowProject")
  }
  object Debugger {
    @JvmField val Console: Icon = PlatformIcon("Debugger.Console")
  }
  object Plugins {
    @JvmField val Disabled: Icon = PlatformIcon("Plugins.Disabled")
    @JvmField val PluginLogo: Icon = PlatformIcon("Plugins.PluginLogo")
  }

  object Actions {
    @JvmField val AddMulticaret: Icon = PlatformIcon("Actions.AddMulticaret")
    @JvmField val MenuOpen: Icon = PlatformIcon("Actions.MenuOpen")
    @JvmField val Restart: Icon = PlatformIcon("Actions.Restart")
    @JvmField val ToggleSoftWrap: Icon = PlatformIcon("Actions.ToggleSoftWrap")
    @JvmField val StartDebugger: Icon = PlatformIcon("Actions.StartDebugger")
    @JvmField val Checked: Icon = PlatformIcon("Actions.Checked")
    @JvmField val Back: Icon = PlatformIcon("Actions.Back")
  }

  object General {
    @JvmField val ContextHelp: Icon = PlatformIcon("General.ContextHelp")
    @JvmField val InlineCopy: Icon = PlatformIcon("General.InlineCopy")
    @JvmField val InlineCopyHover: Icon = PlatformIcon("General.InlineCopyHover")
    @JvmField val OpenDisk: Icon = PlatformIcon("General.OpenDisk")
    @JvmField val OpenDiskHover: Icon = PlatformIcon("General.OpenDiskHover")
    @JvmField val Warning: Icon = PlatformIcon("General.Warning")
    @JvmField val SuccessLogin: Icon = PlatformIcon("General.SuccessLogin")
    @JvmField val NotificationWarning: Icon = PlatformIcon("General.NotificationWarning")
    @JvmField val ArrowDown: Icon = PlatformIcon("General.ArrowDown")
    @JvmField val ArrowRight: Icon = PlatformIcon("General.ArrowRight")
  }
}
