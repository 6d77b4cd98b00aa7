/*
 * Declares the usage-statistics event group for monitoring. Run start and attach events record the
 * session mode, and attach also records whether it succeeded. Tab activations record a content
 * type, and three panel show counts are logged as rounded integers.
 */
package com.jetbrains.dpa.monitoring

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.dpa.monitoring.sessions.Session

object MonitoringUsagesCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("rider.dpa.monitoring", 1)

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  private val runModeField = EventFields.Enum<Session.Mode>("mode")

  @JvmField
  val RUN_INITIATED = GROUP.registerEvent("runStarted", runModeField)

  /**
   * The "successfully" flag records whether the attach worked, next to the session mode.
   */
  @JvmField
  val RUN_ATTACHED = GROUP.registerEvent("runAttached", runModeField, EventFields.Boolean("successfully"))

  /**
   * TAB_ACTIVATED logs these enum values, so renaming one changes what is recorded.
   */
  enum class ContentType {
    Chart,
    Counters,
    Environment
  }

  @JvmField
  val TAB_ACTIVATED = GROUP.registerEvent("tabActivated", EventFields.Enum<ContentType>("contentType"))

  /**
   * A single rounded field is shared by the three show-count events below.
   */
  private val showCountField = EventFields.RoundedInt("showCount")

  @JvmField
  val CPU_PANEL_SHOW_COUNT = GROUP.registerEvent("cpuPanelShowCount", showCountField)

  @JvmField
  val MEMORY_PANEL_SHOW_COUNT = GROUP.registerEvent("memoryPanelShowCount", showCountField)

  @JvmField
  val COUNTERS_SHOW_COUNT = GROUP.registerEvent("countersShowCount", showCountField)

}
