package com.jetbrains.dpa.monitoring

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

const val MONITORING_TOOL_BUNDLE = "messages.MonitoringToolBundle"

/**
 * Texts of the Monitoring tool window; params fill the text's placeholders.
 */
object MonitoringToolBundle : DynamicBundle(MonitoringToolBundle::class.java, MONITORING_TOOL_BUNDLE) {
  fun message(@PropertyKey(resourceBundle = MONITORING_TOOL_BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
