// Stand-in for the platform's Search Everywhere usage statistics: the field naming a contributor.
package com.intellij.ide.actions.searcheverywhere.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.StringEventField

object SearchEverywhereUsageTriggerCollector {
  @JvmField val CONTRIBUTOR_ID_FIELD: StringEventField = EventFields.String("contributorID")
}
