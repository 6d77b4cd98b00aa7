// Stand-in for the protocol framework's view of an optional property: each value with a lifetime that ends at the next.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun <T : Any> IOptPropertyView<T>.view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    val nested = lifetime.createNested()
    current = nested
    handler(nested, value)
  }
}
