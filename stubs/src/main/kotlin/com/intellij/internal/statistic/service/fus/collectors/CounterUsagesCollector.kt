// Stand-in for the platform's usage collectors: each names its event group; registered in plugin.xml.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class FeatureUsagesCollector {
  abstract fun getGroup(): EventLogGroup?
}

abstract class CounterUsagesCollector : FeatureUsagesCollector()
