// Stand-in for the backend-UI DSL's extensions: re-entrancy flags, values attached to controls, and binding controls to properties.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl

/** Set while an update runs, so that the update it causes is not run again. */
class UpdateFlag {
  var isUpdating: Boolean = false
    private set

  internal fun <T> run(action: () -> T): T? {
    if (isUpdating) return null
    isUpdating = true
    try { return action() } finally { isUpdating = false }
  }
}

/** Runs [action] unless an action of the same flag is already running. */
fun <T> UpdateFlag.ignoreOnReentrancy(action: () -> T): T? = run(action)

@JvmName("ignoreOnReentrancyOf")
fun <T> ignoreOnReentrancy(flag: UpdateFlag, action: () -> T): T? = flag.run(action)

/** A value the frontend attached to the control under a name (as the extension "BeUtil.<name>"). */
@Suppress("UNCHECKED_CAST")
fun <T> BeControl.getExtended(name: String): T? = extensions["BeUtil.$name"] as T?

/** Binds the property both ways to the target for the lifetime: the target takes its value first. */
fun <T> com.jetbrains.rd.util.reactive.IProperty<T>.bind(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, target: com.jetbrains.rd.util.reactive.IProperty<T>) {
  advise(lifetime) { if (target.value != it) target.set(it) }
  target.change.advise(lifetime) { if (value != it) set(it) }
}
