package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime

/** Listeners of changes to the displays (added, removed, rescaled). */
object DisplayChanges {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()
  fun add(listener: () -> Unit) { listeners += listener }
  fun remove(listener: () -> Unit) { listeners -= listener }
  /** Tells the listeners; the host calls it when the displays change. */
  fun fire() = listeners.forEach { it() }
}

/** Calls [listener] on display changes while the lifetime lasts. */
fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {
  DisplayChanges.add(listener)
  onTermination { DisplayChanges.remove(listener) }
}
