/*
 * Defines the usage-statistics collector for item scaffolding: one event log group that registers
 * two events, one for choosing a template kind and one for the end of the scaffolding process with
 * its outcome. getGroup hands that group to the statistics framework.
 */
package com.jetbrains.rider.projectView.actions.scaffolding.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.rd.ide.model.ScaffoldedItemKind

object ScaffoldItemStatistics : CounterUsagesCollector() {
  @JvmField
  val GROUP = EventLogGroup("rider.project.scaffolding", 1)

  internal val TEMPLATE_SELECTED: EventId1<ScaffoldedItemKind> = GROUP.registerEvent("scaffolding.template.selected",
                                                                                     EventFields.Enum<ScaffoldedItemKind>("template"))

  /**
   * Logs the template kind together with one of the three ScaffoldItemResult values.
   */
  internal val SCAFFOLDING_FINISHED: EventId2<ScaffoldedItemKind, ScaffoldItemResult> = GROUP.registerEvent("scaffolding.process.finished",
                                                                                                           EventFields.Enum<ScaffoldedItemKind>("template"),
                                                                                                           EventFields.Enum<ScaffoldItemResult>("result"))

  override fun getGroup() = GROUP

  enum class ScaffoldItemResult {
    Succeeded,
    Failed,
    Canceled
  }
}
