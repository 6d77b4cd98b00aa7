package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Graphics2D
import java.awt.image.BufferedImage

interface LuxRendererListener {
  fun frameRendered(width: Int, height: Int)
}

class LuxRenderer(private val lifetime: Lifetime, private val panel: LuxFrontendPanel, private val graphics: LxGraphics) {
  val listeners: MutableList<LuxRendererListener> = java.util.concurrent.CopyOnWriteArrayList()
  private var bitmap: BufferedImage? = null

  val bitmapSizeInBytes: Long get() = bitmap?.let { it.width.toLong() * it.height * 4 } ?: 0L

  fun updateRenderer() {
    if (!lifetime.isAlive) return
    val w = panel.width.coerceAtLeast(1)
    val h = panel.height.coerceAtLeast(1)
    if (bitmap?.width != w || bitmap?.height != h) bitmap = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
  }

  fun draw(g: Graphics2D) {
    val image = bitmap ?: return
    g.drawImage(image, 0, 0, null)
    listeners.forEach { it.frameRendered(image.width, image.height) }
  }
}
