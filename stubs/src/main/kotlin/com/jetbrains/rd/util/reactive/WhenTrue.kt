// Stand-in for the protocol framework's helper that runs an action each time a boolean property becomes true.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] with a lifetime that lasts while the property stays true, each time it becomes true. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  view(lifetime) { valueLifetime, value -> if (value) action(valueLifetime) }
}

/** Runs [action] with a lifetime that lasts while the property stays false, each time it becomes false. */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  view(lifetime) { valueLifetime, value -> if (!value) action(valueLifetime) }
}

/** Calls [handler] with each value that is not null. */
fun <T : Any> IPropertyView<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) {
  advise(lifetime) { value -> if (value != null) handler(value) }
}

/** Calls [handler] for each value that is not null, with a lifetime that ends when the value changes. */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  view(lifetime) { valueLifetime, value -> if (value != null) handler(valueLifetime, value) }
}

/** Calls [handler] with each value the optional property gets. */
fun <T : Any> IOptPropertyView<T>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime, handler)
