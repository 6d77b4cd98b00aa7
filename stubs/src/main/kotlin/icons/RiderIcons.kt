// Stand-in for the product's icon set: every icon is a blank 16x16 icon (look and feel only).
package icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

private class BlankIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
}

object RiderIcons {
  object RunConfigurations {
    @JvmField val Application: Icon = BlankIcon()
    @JvmField val LaunchSettings: Icon = BlankIcon()
    @JvmField val XamarinApplePhone: Icon = BlankIcon()
  }
  object GdScript {
    @JvmField val Search: Icon = BlankIcon()
  }
  object Templates {
    @JvmField val TemplateProject: Icon = BlankIcon()
  }
  object AltEnter {
    @JvmField val MenuToggleOn: Icon = BlankIcon()
    @JvmField val MenuToggleOff: Icon = BlankIcon()
  }
  object Toolwindows {
    @JvmField val ToolWindowMonitoring: Icon = BlankIcon()
  }
  object Debugger {
    @JvmField val ModulesView: Icon = BlankIcon()
  }
}
