// Stand-in for the platform's editor color schemes: one default scheme with the colors keys name.
package com.intellij.openapi.editor.colors

import java.awt.Color

class ColorKey private constructor(val externalName: String, val defaultColor: Color?) {
  companion object {
    @JvmStatic fun createColorKey(externalName: String): ColorKey = ColorKey(externalName, null)
    @JvmStatic fun createColorKey(externalName: String, defaultColor: Color?): ColorKey = ColorKey(externalName, defaultColor)
  }
}

object EditorColors {
  @JvmField val NOTIFICATION_BACKGROUND: ColorKey = ColorKey.createColorKey("NOTIFICATION_BACKGROUND", Color(0xF5E6E7))
}

open class EditorColorsScheme {
  private val colors = HashMap<String, Color?>()
  var defaultForeground: Color = Color.BLACK
  var defaultBackground: Color = Color.WHITE
  var lineSpacing: Float = 1.0f
  fun getColor(key: ColorKey): Color? = if (colors.containsKey(key.externalName)) colors[key.externalName] else key.defaultColor
}

open class EditorColorsManager {
  val globalScheme: EditorColorsScheme = EditorColorsScheme()

  companion object {
    private val manager = EditorColorsManager()
    @JvmStatic fun getInstance(): EditorColorsManager = manager
  }
}
