// Stand-in for the protocol framework's helper that runs an action each time a boolean property becomes true.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] with a lifetime that lasts while the property stays true, each time it becomes true. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  view(lifetime) { valueLifetime, value -> if (value) action(valueLifetime) }
}
