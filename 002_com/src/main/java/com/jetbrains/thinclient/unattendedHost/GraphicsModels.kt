package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.ide.model.LxBounds
import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import java.awt.GraphicsConfiguration

fun GraphicsConfiguration.toModel(): LxGraphicsConfiguration {
  val b = bounds
  return LxGraphicsConfiguration(LxBounds(b.x, b.y, b.width, b.height), defaultTransform.scaleX)
}
