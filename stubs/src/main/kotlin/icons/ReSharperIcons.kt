// Stand-in for the backend product's icon set: every icon is a blank 16x16 icon (look and feel only).
package icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

private class BlankResharperIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
}

object ReSharperIcons {
  object PsiXaml {
    @JvmField val XamlFile: Icon = BlankResharperIcon()
  }

  object DpaCore {
    @JvmField val DpaOff: Icon = BlankResharperIcon()
  }

  object DotProfiler {
    @JvmField val ProfileTimeline: Icon = BlankResharperIcon()
    @JvmField val ProfileSampling: Icon = BlankResharperIcon()
  }
}
