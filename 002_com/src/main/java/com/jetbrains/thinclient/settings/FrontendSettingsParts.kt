package com.jetbrains.thinclient.settings

import com.jetbrains.rd.platform.codeWithMe.settings.SettingsStorageService

class FrontendSettingsStorageService : SettingsStorageService {
  private val values = java.util.concurrent.ConcurrentHashMap<String, Any>()
  override fun getValue(key: String): Any? = values[key]
  override fun setValue(key: String, value: Any?) { if (value == null) values.remove(key) else values[key] = value }
}

class FrontendLocaleAndRegionListener
