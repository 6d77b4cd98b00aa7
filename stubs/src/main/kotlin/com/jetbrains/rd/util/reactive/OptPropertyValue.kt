// Stand-in for the protocol framework's function form of reading an optional property that must have a value.
package com.jetbrains.rd.util.reactive

fun <T : Any> IOptPropertyView<T>.getValueOrThrow(): T = valueOrNull ?: throw IllegalStateException("property has no value")
