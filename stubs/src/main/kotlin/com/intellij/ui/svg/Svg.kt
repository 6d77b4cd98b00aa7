// Stand-in for the platform's SVG loading: this host does not render SVG; the image has the size the document declares and is blank.
package com.intellij.ui.svg

import java.awt.Image
import java.awt.image.BufferedImage
import java.io.InputStream

data class SvgCacheClassifier(val scale: Float, val isDark: Boolean = false, val isStroke: Boolean = false)

fun loadSvg(path: String?, stream: InputStream, scale: Float, classifier: SvgCacheClassifier?, colorPatcher: Any?): Image {
  val text = String(stream.readBytes(), Charsets.UTF_8)
  if (!text.contains("<svg")) throw java.io.IOException("not an SVG document: $path")
  fun attribute(name: String): Int? = Regex("""\b$name\s*=\s*"([0-9.]+)""").find(text)?.groupValues?.get(1)?.toFloat()?.toInt()
  val width = ((attribute("width") ?: 16) * scale).toInt().coerceAtLeast(1)
  val height = ((attribute("height") ?: 16) * scale).toInt().coerceAtLeast(1)
  return BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
}
