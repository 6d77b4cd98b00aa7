// Stand-in for the platform's icon loader: a disabled icon is painted half transparent.
package com.intellij.openapi.util

import java.awt.AlphaComposite
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.Icon

object IconLoader {
  /** The icon at the path in the class's resources, or null when there is none. */
  @JvmStatic fun findIcon(path: String, aClass: Class<*>, deferUrlResolve: Boolean, strict: Boolean): Icon? {
    val url = aClass.getResource(if (path.startsWith("/")) path else "/$path") ?: return null
    return com.intellij.ui.icons.CachedImageIcon(com.intellij.ui.icons.UrlImageDataLoader(url, path))
  }

  @JvmStatic fun getDisabledIcon(icon: Icon): Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      val g2 = g.create() as Graphics2D
      try {
        g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f)
        icon.paintIcon(c, g2, x, y)
      } finally {
        g2.dispose()
      }
    }
    override fun getIconWidth(): Int = icon.iconWidth
    override fun getIconHeight(): Int = icon.iconHeight
  }
}
