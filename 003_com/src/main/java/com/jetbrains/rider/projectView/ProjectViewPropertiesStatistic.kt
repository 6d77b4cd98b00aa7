/*
 * Declares usage statistics for the project dependencies dialog. One event records where the
 * dialog was opened from. Two events record a count together with whether the dialog was saved or
 * cancelled. All three are registered on one shared group when the object initializes. JvmField
 * exposes them as plain static fields to Java callers.
 */
package com.jetbrains.rider.projectView

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

import kotlin.jvm.JvmField

object ProjectViewPropertiesStatistic : CounterUsagesCollector() {
  /**
   * Constants are logged by their name, so renaming one changes the value recorded in the log.
   */
  enum class ProjectDependenciesDialogSource {
    SolutionProperties,
    Action,
  }

  enum class ProjectDependenciesDialogResult {
    Save,
    Cancel,
  }

  /**
   * These integer fields are created once and attached to the matching events below.
   */
  private val changedCurrentProjectCount = IntEventField("changedCurrentProjectCount")
  private val dependenciesChangedCount = IntEventField("dependenciesChangedCount")

  /**
   * The version number given here belongs to this group's event schema.
   */
  @JvmField
  val GROUP = EventLogGroup("rider.project.view.properties", 1)

  @JvmField
  val projectDependenciesDialogOpened: EventId1<ProjectDependenciesDialogSource> =
    GROUP.registerEvent("project.dependencies.dialog.opened",
                        EnumEventField("source", ProjectDependenciesDialogSource::class.java) { it.name })

  @JvmField
  val currentProjectChanged: EventId2<Int, ProjectDependenciesDialogResult> =
    GROUP.registerEvent("project.dependencies.dialog.current.project.changed",
                        changedCurrentProjectCount,
                        EnumEventField("result", ProjectDependenciesDialogResult::class.java) { it.name })

  @JvmField
  val dependenciesChanged: EventId2<Int, ProjectDependenciesDialogResult> =
    GROUP.registerEvent("project.dependencies.dialog.dependencies.changed",
                        dependenciesChangedCount,
                        EnumEventField("result", ProjectDependenciesDialogResult::class.java) { it.name })

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  /**
   * A dialog that has an OK action is attributed to SolutionProperties, and any other dialog to
   * Action.
   */
  fun getActionSource(hasOnOkAction: Boolean) = when {
    hasOnOkAction -> ProjectDependenciesDialogSource.SolutionProperties
    else -> ProjectDependenciesDialogSource.Action
  }
}
