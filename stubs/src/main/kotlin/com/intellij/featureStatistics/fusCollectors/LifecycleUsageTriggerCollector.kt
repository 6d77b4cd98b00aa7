// Stand-in for the platform's life-cycle usage statistics: nothing is recorded.
package com.intellij.featureStatistics.fusCollectors

object LifecycleUsageTriggerCollector {
  @JvmStatic fun onIdeStart() {}
}
