/*
 * Declares a feature-usage counter group for the XAML split editor with three events: layout
 * changes, swapping preview and code editors, and orientation changes. Each event carries an
 * anonymized id.
 */
package com.jetbrains.rider.xaml.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.rider.xaml.splitEditor.XamlSplitEditorSplitLayout

internal object XamlEditorCollector : CounterUsagesCollector() {

  internal val group = EventLogGroup("rider.xaml.editor", 2)

  /**
   * Returns the same group that every event below is registered on.
   */
  override fun getGroup(): EventLogGroup = group

  /**
   * The selected layout is recorded by its presentationName rather than by its enum constant name.
   */
  internal val layoutChangeEvent = group.registerEvent(
    "layout.change",
    EventFields.AnonymizedId,
    EnumEventField("selectedLayout", XamlSplitEditorSplitLayout::class.java) { it.presentationName }
  )

  internal val swapPreviewAndCodeEditorsEvent = group.registerEvent(
    "swap.preview.and.editor",
    EventFields.AnonymizedId
  )
  internal val changeOrientationEvent = group.registerEvent(
    "change.orientation",
    EventFields.AnonymizedId
  )
}
