// Stand-in for the platform's editor mouse and visible-area events and their listeners.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.Rectangle
import java.awt.event.MouseEvent

class EditorMouseEvent(val editor: Editor, mouseEvent: MouseEvent?, val offset: Int = 0)

interface EditorMouseListener : java.util.EventListener {
  fun mousePressed(e: EditorMouseEvent) {}
  fun mouseClicked(e: EditorMouseEvent) {}
  fun mouseReleased(e: EditorMouseEvent) {}
  fun mouseEntered(e: EditorMouseEvent) {}
  fun mouseExited(e: EditorMouseEvent) {}
}

class VisibleAreaEvent(val editor: Editor, oldRectangle: Rectangle?, newRectangle: Rectangle)

fun interface VisibleAreaListener : java.util.EventListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}
