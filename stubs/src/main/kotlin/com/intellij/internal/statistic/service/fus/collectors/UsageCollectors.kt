// Stand-in for the platform's UsageCollectors: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.openapi.extensions.ExtensionPointName

object UsageCollectors {
  @JvmField val PROJECT_EP_NAME = ExtensionPointName<Any>("com.intellij.statistics.projectUsagesCollector")
}
