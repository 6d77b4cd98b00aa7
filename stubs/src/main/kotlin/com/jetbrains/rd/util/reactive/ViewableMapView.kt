// Stand-in for the protocol framework's view of a map by key and value.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

/** Calls [handler] for each entry with a lifetime that ends when the entry is removed or replaced. */
fun <K : Any, V : Any> IViewableMap<K, V>.view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) =
  view(lifetime) { entryLifetime: Lifetime, entry: Map.Entry<K, V> -> handler(entryLifetime, entry.key, entry.value) }
