// Stand-in for the platform's registry: keys and defaults from the registryKey elements of plugin.xml, a value set at run time or as a system property overrides them.
package com.intellij.openapi.util.registry

import standin.Host
import java.util.concurrent.ConcurrentHashMap

class RegistryValue(val key: String) {
  fun asString(): String = Registry.stringValue(key)
  fun asBoolean(): Boolean = asString().toBoolean()
  fun asInteger(): Int = asString().trim().toInt()
  fun setValue(value: String) = Registry.setValue(key, value)
  fun setValue(value: Boolean) = setValue(value.toString())
  fun setValue(value: Int) = setValue(value.toString())
  /** The value as a colour written "r,g,b" or as hex; [default] when it is neither. */
  fun asColor(default: java.awt.Color?): java.awt.Color? {
    val text = runCatching { asString().trim() }.getOrNull() ?: return default
    val parts = text.split(',').map { it.trim().toIntOrNull() }
    if (parts.size >= 3 && parts.all { it != null }) return java.awt.Color(parts[0]!!, parts[1]!!, parts[2]!!)
    return runCatching { java.awt.Color.decode(if (text.startsWith("#")) text else "#$text") }.getOrDefault(default)
  }
  /** Tells the listener of each later change of this key, until the disposable ends. */
  fun addListener(listener: RegistryValueListener, parent: com.intellij.openapi.Disposable) {
    val entry = key to listener
    Registry.listeners += entry
    com.intellij.openapi.util.Disposer.register(parent, com.intellij.openapi.Disposable { Registry.listeners -= entry })
  }
}

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

object Registry {
  private val set = ConcurrentHashMap<String, String>()

  @JvmStatic fun get(key: String): RegistryValue = RegistryValue(key)

  @JvmStatic fun stringValue(key: String): String =
    set[key] ?: System.getProperty(key) ?: defaultValue(key) ?: throw java.util.MissingResourceException("Registry key $key is not defined", "Registry", key)

  @JvmStatic fun `is`(key: String): Boolean = stringValue(key).toBoolean()
  @JvmStatic fun `is`(key: String, defaultValue: Boolean): Boolean = runCatching { `is`(key) }.getOrDefault(defaultValue)
  @JvmStatic fun intValue(key: String): Int = stringValue(key).trim().toInt()
  @JvmStatic fun intValue(key: String, defaultValue: Int): Int = runCatching { intValue(key) }.getOrDefault(defaultValue)
  @JvmStatic fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int = intValue(key, defaultValue).coerceIn(minValue, maxValue)

  internal val listeners = java.util.concurrent.CopyOnWriteArrayList<Pair<String, RegistryValueListener>>()
  fun setValue(key: String, value: String) {
    set[key] = value
    listeners.filter { it.first == key }.forEach { it.second.afterValueChanged(RegistryValue(key)) }
  }
  fun reset(key: String) { set.remove(key) }

  private fun defaultValue(key: String): String? {
    Host.boot()
    return Host.extensions("com.intellij.registryKey").firstOrNull { it.attributes["key"] == key }?.attributes?.get("defaultValue")
  }
}
