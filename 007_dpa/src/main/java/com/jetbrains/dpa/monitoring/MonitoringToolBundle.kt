package com.jetbrains.dpa.monitoring

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

const val MONITORING_TOOL_BUNDLE = "messages.MonitoringToolBundle"

object MonitoringToolBundle : DynamicBundle(MonitoringToolBundle::class.java, MONITORING_TOOL_BUNDLE) {
  fun message(@PropertyKey(resourceBundle = MONITORING_TOOL_BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
