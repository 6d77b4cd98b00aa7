// Stand-in for the native platform's property lists: a map of keys to values.
package com.jetbrains.cidr.xcode.plist

open class Plist(private val values: Map<String, Any?> = emptyMap()) {
  fun getString(key: String): String? = values[key] as? String
  fun getBoolean(key: String): Boolean? = values[key] as? Boolean
  operator fun get(key: String): Any? = values[key]
  val keys: Set<String> get() = values.keys
}
