/*
 * Declares the usage-statistics counter events for the solution view. The events are registered on
 * the group when the object is initialized, and callers log them through the public fields. The
 * four duplicate-item dialog events share one integer dialogId field. The find panel events record
 * the explorer class, and some of them also record how the action was triggered.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.ClassEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.actionSystem.AnActionEvent

object SolutionViewStatistic : CounterUsagesCollector() {
  /**
   * Every event registered below belongs to this group, which has the id rider.solution.view and
   * version 2.
   */
  private val GROUP = EventLogGroup("rider.solution.view", 2)
  override fun getGroup(): EventLogGroup = GROUP

  private val duplicateItemDialogId = EventFields.Int("dialogId")

  @JvmField
  val duplicateItemDialogShow = GROUP.registerEvent("duplicate.item.dialog.show", duplicateItemDialogId)
  @JvmField
  val duplicateItemDialogApply = GROUP.registerEvent("duplicate.item.dialog.apply", duplicateItemDialogId)
  @JvmField
  val duplicateItemDialogCancel = GROUP.registerEvent("duplicate.item.dialog.cancel", duplicateItemDialogId)
  @JvmField
  val duplicateItemDialogValidation = GROUP.registerEvent("duplicate.item.dialog.validation.error", duplicateItemDialogId)

  /**
   * getActionSource never returns Keyboard.
   */
  enum class FindPanelActionSource {
    Action,
    ActionShortcut,
    Keyboard
  }

  /**
   * An event from an action toolbar maps to Action. Any other source, such as a shortcut or a
   * menu, maps to ActionShortcut.
   */
  fun getActionSource(e: AnActionEvent): FindPanelActionSource =
    if (e.isFromActionToolbar) FindPanelActionSource.Action else FindPanelActionSource.ActionShortcut

  /**
   * The open, close, next and previous events each take the explorer class and a source. The
   * source is logged by the name of its enum constant.
   */
  @JvmField
  val findPanelOpened = GROUP.registerEvent("find.panel.opened", ClassEventField("explorer"), EnumEventField("source", FindPanelActionSource::class.java) { it.name })
  @JvmField
  val findPanelClosed = GROUP.registerEvent("find.panel.closed", ClassEventField("explorer"), EnumEventField("source", FindPanelActionSource::class.java) { it.name })
  @JvmField
  val findPanelNext = GROUP.registerEvent("find.panel.next", ClassEventField("explorer"), EnumEventField("source", FindPanelActionSource::class.java) { it.name })
  @JvmField
  val findPanelPrev = GROUP.registerEvent("find.panel.prev", ClassEventField("explorer"), EnumEventField("source", FindPanelActionSource::class.java) { it.name })
  /**
   * The performed and open-editor events record only the explorer class, not a source.
   */
  @JvmField
  val findPanelPerformed = GROUP.registerEvent("find.panel.performed", ClassEventField("explorer"))
  @JvmField
  val findPanelOpenEditor = GROUP.registerEvent("find.panel.open.editor", ClassEventField("explorer"))

  /**
   * Records one boolean named state along with the dependency-search toggle.
   */
  @JvmField
  val findPanelSearchDependenciesAction = GROUP.registerEvent("find.panel.search.dependencies.action", BooleanEventField("state"))
}
