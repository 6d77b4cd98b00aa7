// Stand-in for the platform's coroutine scopes bound to a component being shown; a host without a screen may treat a component as shown.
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
  fun start() {
    if (job == null) job = CoroutineScope(SupervisorJob() + Dispatchers.EDT).launch { block(component) }
  }
  fun stop() {
    job?.cancel()
    job = null
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) { if (component.isShowing) start() else stop() } }
  if (component.isShowing) start()
  (component as? javax.swing.JComponent)?.putClientProperty(ShowingScopes, Pair(::start, ::stop))
}

/** A host that cannot show a component (no screen) may treat it as showing. */
object ShowingScopes {
  /** Starts the scopes of [root] and the components in it as if they were shown; the function returned stops them, as hiding does. */
  fun treatAsShowing(root: Component): () -> Unit {
    fun all(c: Component): List<Component> = listOf(c) + ((c as? java.awt.Container)?.components.orEmpty().flatMap { all(it) })
    @Suppress("UNCHECKED_CAST")
    val scopes = all(root).mapNotNull { (it as? javax.swing.JComponent)?.getClientProperty(ShowingScopes) as? Pair<() -> Unit, () -> Unit> }
    scopes.forEach { it.first() }
    return { scopes.forEach { it.second() } }
  }
}

/** As [Component.showingScope]. */
@JvmName("showingScopeOf")
fun <C : Component> showingScope(component: C, name: String, block: suspend CoroutineScope.(C) -> Unit) =
  component.showingScope(name, block)
