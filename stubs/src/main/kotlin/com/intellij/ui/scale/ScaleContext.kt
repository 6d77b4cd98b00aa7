// Stand-in for the platform's scale context: the scale an image is drawn at.
package com.intellij.ui.scale

class ScaleContext(val scale: Double = 1.0) {
  companion object {
    @JvmStatic fun create(): ScaleContext = ScaleContext()
    @JvmStatic fun create(component: java.awt.Component?): ScaleContext = ScaleContext()
  }
}
