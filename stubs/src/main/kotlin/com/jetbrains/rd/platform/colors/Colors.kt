// Stand-in for the protocol platform's colour conversions.
package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.ColorModel
import java.awt.Color

fun ColorModel.toColor(): Color = Color(r, g, b, a)

fun Color.toModel(): ColorModel = ColorModel(red, green, blue, alpha)
