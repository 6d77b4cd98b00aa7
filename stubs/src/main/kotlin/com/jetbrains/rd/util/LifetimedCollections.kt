// Stand-in for the protocol framework's collection helpers bound to lifetimes: an entry stays while its lifetime lasts.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value] while [lifetime] lasts; it must not be there already. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(!contains(value)) { "already added: $value" }
  add(value)
  lifetime.onTermination { remove(value) }
}

/** Puts the entry while [lifetime] lasts. */
fun <K, V> MutableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { remove(key) }
}

/** Puts the entry while [lifetime] lasts; the key must not be there already. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "already added: $key" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
