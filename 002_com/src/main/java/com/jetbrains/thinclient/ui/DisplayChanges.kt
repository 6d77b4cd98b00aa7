package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.AWTEvent
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.WindowEvent

object DisplayChanges {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()

  // A window gets another graphics configuration when its display changes or it moves to another display.
  private val windowsWatched: Unit by lazy {
    if (GraphicsEnvironment.isHeadless()) return@lazy
    val watch = { w: Window -> w.addPropertyChangeListener("graphicsConfiguration") { fire() } }
    Toolkit.getDefaultToolkit().addAWTEventListener({ e ->
      if (e.id == WindowEvent.WINDOW_OPENED) watch((e as WindowEvent).window)
    }, AWTEvent.WINDOW_EVENT_MASK)
    Window.getWindows().forEach(watch)
  }

  fun add(listener: () -> Unit) { windowsWatched; listeners += listener }
  fun remove(listener: () -> Unit) { listeners -= listener }
  fun fire() = listeners.forEach { it() }
}

fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {
  DisplayChanges.add(listener)
  onTermination { DisplayChanges.remove(listener) }
}
