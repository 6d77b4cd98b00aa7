// Stand-in for the platform's project icons: an icon made from an image file of the project (raster or SVG), at a size.
package com.intellij.ide

import com.intellij.util.ui.EmptyIcon
import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import javax.swing.Icon
import javax.swing.ImageIcon

/** Where a project icon comes from, and its size. */
interface IconData {
  val iconSize: Int
}

/** An icon read from an image file; reading its bytes may fail. */
class ImageIconData(val path: Path, override val iconSize: Int) : IconData {
  val data: ByteArray get() = Files.readAllBytes(path)
}

fun isSvg(data: ImageIconData): Boolean = data.path.fileName.toString().endsWith(".svg", ignoreCase = true)

/** The icon of the data; blank when there is nothing to show. */
class ProjectFileIcon(val iconData: IconData) : Icon {
  private val icon: Icon by lazy {
    (iconData as? ImageIconData)?.let { runCatching { RecentProjectIconHelper.createIcon(it.data, isSvg(it), it.iconSize) }.getOrNull() }
    ?: EmptyIcon.create(iconData.iconSize)
  }
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = icon.paintIcon(c, g, x, y)
  override fun getIconWidth(): Int = iconData.iconSize
  override fun getIconHeight(): Int = iconData.iconSize
}

object RecentProjectIconHelper {
  /** An icon of the given size from image bytes: a raster image scaled, or the (blank) SVG of its declared size; bytes no decoder reads show nothing (an empty icon). */
  @JvmStatic fun createIcon(data: ByteArray, isSvg: Boolean, size: Int): Icon {
    val image: Image = (if (isSvg) runCatching { com.intellij.ui.svg.loadSvg(null, data.inputStream(), 1f, null, null) }.getOrNull()
                        else ImageIO.read(data.inputStream())) ?: return EmptyIcon.create(size)
    return ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH))
  }
}
