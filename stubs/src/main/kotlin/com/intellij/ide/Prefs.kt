// Stand-in for the platform's user preferences: kept in memory for the life of this host.
package com.intellij.ide

import java.util.concurrent.ConcurrentHashMap

object Prefs {
  private val values = ConcurrentHashMap<String, Any>()

  @JvmStatic fun getLong(key: String, defaultValue: Long): Long = values[key] as? Long ?: defaultValue
  @JvmStatic fun putLong(key: String, value: Long) { values[key] = value }
  @JvmStatic fun getByteArray(key: String, defaultValue: ByteArray?): ByteArray? = values[key] as? ByteArray ?: defaultValue
  @JvmStatic fun remove(key: String) { values.remove(key) }
  @JvmStatic fun get(key: String, defaultValue: String?): String? = values[key] as? String ?: defaultValue
  @JvmStatic fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
}
