// Stand-in for the platform's cached image icons: an icon whose image a loader reads (raster or SVG), by the descriptors of its path.
package com.intellij.ui.icons

import com.intellij.ui.scale.ScaleContext
import com.intellij.util.ColorFilter
import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import java.awt.image.BufferedImage
import java.awt.image.FilteredImageSource
import java.awt.image.ImageFilter
import java.awt.image.RGBImageFilter
import java.io.InputStream
import java.net.URL
import javax.imageio.ImageIO
import javax.swing.Icon

/** What a loader is asked for: filters, dark or not, stroke or not, and an SVG colour patcher. */
class LoadIconParameters(
  val filters: List<ImageFilter> = emptyList(),
  val isDark: Boolean = false,
  val isStroke: Boolean = false,
  val colorPatcher: Any? = null,
)

/** A change applied to loaders (the dark variant). */
class IconTransform(val isDark: Boolean = false)

interface ImageDataLoaderDescriptor

object EmptyImageDataLoaderDescriptor : ImageDataLoaderDescriptor

interface ImageDataLoader {
  val url: URL?
  val path: String?
  val coords: Pair<String, ClassLoader>?
  fun loadImage(parameters: LoadIconParameters, scaleContext: ScaleContext): Image?
  fun patch(transform: IconTransform): ImageDataLoader?
  fun isMyClassLoader(classLoader: ClassLoader): Boolean
  fun serializeToByteArray(): ImageDataLoaderDescriptor?
}

/** One file an icon may be read from: the path made from the base path and extension, its scale and kind. */
class ImageDescriptor(val pathTransform: (String, String) -> String, val scale: Float, val isSvg: Boolean, val isDark: Boolean, val isStroke: Boolean)

/** The files to try for an icon, best first: dark and stroke variants when asked, then @2x and plain raster files, or the SVG. */
fun createImageDescriptorList(path: String, isDark: Boolean, isStroke: Boolean, pixScale: Float): List<ImageDescriptor> {
  val isSvg = path.endsWith(".svg") || !path.substringAfterLast('/').contains('.')
  val list = ArrayList<ImageDescriptor>()
  val suffixes = listOfNotNull("_stroke".takeIf { isStroke }, "_dark".takeIf { isDark }, "")
  for (suffix in suffixes) {
    if (isSvg) list += ImageDescriptor({ p, ext -> "$p$suffix.$ext" }, 1f, true, suffix == "_dark", suffix == "_stroke")
    else {
      if (pixScale > 1f) list += ImageDescriptor({ p, ext -> "$p$suffix@2x.$ext" }, 2f, false, suffix == "_dark", suffix == "_stroke")
      list += ImageDescriptor({ p, ext -> "$p$suffix.$ext" }, 1f, false, suffix == "_dark", suffix == "_stroke")
    }
  }
  return list
}

fun getImageDescriptors(path: String, isDark: Boolean, isStroke: Boolean, scaleContext: ScaleContext): List<ImageDescriptor> =
  createImageDescriptorList(path, isDark, isStroke, scaleContext.scale.toFloat())

fun loadRasterImage(stream: InputStream): Image = ImageIO.read(stream) ?: throw java.io.IOException("not an image")

/** The image with the filters applied (and scaled down by its scale when it is a raster of a higher scale). */
fun convertImage(image: Image, filters: List<ImageFilter>, scaleContext: ScaleContext, isUpScaleNeeded: Boolean, imageScale: Float): Image {
  var result = image
  for (f in filters) result = java.awt.Toolkit.getDefaultToolkit().createImage(FilteredImageSource(result.source, f))
  return result
}

/** Supplies the filter an icon is painted through. */
interface RgbImageFilterSupplier {
  val filter: RGBImageFilter
}

/** Reads an icon from a URL. */
class UrlImageDataLoader(override val url: URL, override val path: String) : ImageDataLoader {
  override val coords: Pair<String, ClassLoader>? get() = null
  override fun loadImage(parameters: LoadIconParameters, scaleContext: ScaleContext): Image? = url.openStream().use {
    if (path.endsWith(".svg")) com.intellij.ui.svg.loadSvg(path, it, 1f, null, parameters.colorPatcher) else loadRasterImage(it)
  }
  override fun patch(transform: IconTransform): ImageDataLoader? = null
  override fun isMyClassLoader(classLoader: ClassLoader): Boolean = false
  override fun serializeToByteArray(): ImageDataLoaderDescriptor? = null
}

open class CachedImageIcon @JvmOverloads constructor(
  val originalLoader: ImageDataLoader?,
  val objScale: Double? = null,
  val localFilterSupplier: RgbImageFilterSupplier? = null,
) : Icon {
  val originalPath: String? get() = originalLoader?.path
  val expUIPath: String? get() = null
  val url: URL? get() = originalLoader?.url
  val imageFlags: Int get() = 0

  private val image: Image? by lazy {
    runCatching {
      originalLoader?.loadImage(LoadIconParameters(listOfNotNull(localFilterSupplier?.filter)), ScaleContext(objScale ?: 1.0))
    }.getOrNull()
  }

  fun scale(scale: Float): Icon = CachedImageIcon(originalLoader, scale.toDouble(), localFilterSupplier)
  fun withFilter(supplier: RgbImageFilterSupplier?): CachedImageIcon = CachedImageIcon(originalLoader, objScale, supplier)

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) { image?.let { g.drawImage(it, x, y, iconWidth, iconHeight, null) } }
  override fun getIconWidth(): Int = ((image?.getWidth(null) ?: 16) * (objScale ?: 1.0)).toInt()
  override fun getIconHeight(): Int = ((image?.getHeight(null) ?: 16) * (objScale ?: 1.0)).toInt()
  override fun toString(): String = "CachedImageIcon(${originalPath})"
}
