// Stand-in for the platform's coroutine scopes bound to a component being shown.
package com.intellij.util.ui

import com.intellij.openapi.application.EDT
import java.awt.Component
import java.awt.event.HierarchyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Runs [block] on the UI thread each time the component is shown; it is cancelled when the component is hidden. */
fun <C : Component> C.showingScope(debugName: String, block: suspend CoroutineScope.(C) -> Unit) {
  val component = this
  var job: Job? = null
  fun update() {
    if (component.isShowing && job == null) {
      job = CoroutineScope(SupervisorJob() + Dispatchers.EDT).launch { block(component) }
    }
    else if (!component.isShowing) {
      job?.cancel()
      job = null
    }
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
}

/** As [Component.showingScope]. */
@JvmName("showingScopeOf")
fun <C : Component> showingScope(component: C, name: String, block: suspend CoroutineScope.(C) -> Unit) =
  component.showingScope(name, block)
