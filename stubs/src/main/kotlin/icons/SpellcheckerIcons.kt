// Stand-in for the spell checker's icon set: a blank 16x16 icon (look and feel only).
package icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object SpellcheckerIcons {
  @JvmField val Spellcheck: Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }
}
