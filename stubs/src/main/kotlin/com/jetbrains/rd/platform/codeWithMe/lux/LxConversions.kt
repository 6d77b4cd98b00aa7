// Stand-in for the protocol platform's conversions between panel models and AWT values.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxBounds
import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxSize
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle

fun LxBounds.fromLx(): Rectangle = Rectangle(x, y, width, height)
fun LxSize.fromLx(): Dimension = Dimension(width, height)
fun LxPoint.fromLx(): Point = Point(x, y)
fun LxCursor.fromLx(): Cursor = Cursor.getPredefinedCursor(when (this) {
  LxCursor.Default -> Cursor.DEFAULT_CURSOR
  LxCursor.Hand -> Cursor.HAND_CURSOR
  LxCursor.Text -> Cursor.TEXT_CURSOR
  LxCursor.Wait -> Cursor.WAIT_CURSOR
  LxCursor.Move -> Cursor.MOVE_CURSOR
  LxCursor.Crosshair -> Cursor.CROSSHAIR_CURSOR
})

fun Point.toLx(): LxPoint = LxPoint(x, y)
fun Dimension.toLx(): LxSize = LxSize(width, height)
fun Rectangle.toLx(): LxBounds = LxBounds(x, y, width, height)
