/*
 * Declares the usage-statistics counter collector for xcassets editing. It holds one event log
 * group, at version 1, and registers every event on it: opening the editor, the properties panel
 * opening and closing, adding asset sets, adding and removing items, and handling a corrupted
 * Contents.json. Several events share the same field objects, so their values are recorded under
 * the same keys. Events are exposed with @JvmField so Java callers can reach them as static
 * fields.
 */
package com.jetbrains.rider.multiPlatform.xcAssets

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.ClassEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.rider.multiPlatform.xcAssets.presenters.XcItemOperationResult
import kotlin.jvm.JvmField

object XcAssetsStatistic : CounterUsagesCollector() {
  /**
   * Returns the same GROUP that all events below are registered on, so the platform sees them as
   * one group.
   */
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Must stay above every registerEvent call, because object properties initialize top to bottom
   * and an event declared earlier would register on an uninitialized group.
   */
  @JvmField
  val GROUP: EventLogGroup = EventLogGroup("rider.xcassets", 1)

  /**
   * Recorded under the key "itemType" and used only by the item added, removed and remove-canceled
   * events.
   */
  private val senderField = ClassEventField("itemType")
  /**
   * Shared by the editor, properties panel and corrupted-asset events, so they all record the
   * class under the key "editor".
   */
  private val targetEditorField = ClassEventField("editor")

  @JvmField
  val editorOpened: EventId2<Class<*>, Long> =
    GROUP.registerEvent("xcasset.editor.opened", targetEditorField, EventFields.DurationMs)

  @JvmField
  val propertiesPanelOpened: EventId1<Class<*>> =
    GROUP.registerEvent("xcasset.propertiesOpened", targetEditorField)

  @JvmField
  val assetPropertyChanged: EventId2<Class<*>, XcAssetProperty> =
    GROUP.registerEvent("xcasset.propertyChanged", targetEditorField, EnumEventField("property", XcAssetProperty::class.java) { it.name })

  /**
   * Logs three values: the editor class, a time in milliseconds as a Long, and how many properties
   * changed while the panel was open.
   */
  @JvmField
  val propertiesPanelClosed: EventId3<Class<*>, Long, Int> =
    GROUP.registerEvent("xcasset.propertiesClosed", targetEditorField, EventFields.TimeToShowMs, IntEventField("changedPropertiesCount"))

  /**
   * Like every enum field here, this records it.name, so renaming an enum constant changes the
   * value that gets logged.
   */
  private val uiEventSourceField = EnumEventField("sourceUi", XcAssetUiEventSource::class.java) { it.name }

  @JvmField
  val addAssetSet: EventId2<XcAssetUiEventSource, XcAssetType> =
    GROUP.registerEvent("xcasset.added", uiEventSourceField, EnumEventField("assetType", XcAssetType::class.java) { it.name })

  private val eventSourceField = EnumEventField("inputSource", XcAssetInputSource::class.java) { it.name }
  /**
   * Shared by the removed and remove-canceled events, so both record their count under the same
   * key.
   */
  private val itemsCountField = IntEventField("itemsCount")

  @JvmField
  val addAssetItem: EventId3<Class<*>, XcAssetInputSource, XcItemOperationResult> =
    GROUP.registerEvent("xcasset.item.added", senderField, eventSourceField, EnumEventField("result", XcItemOperationResult::class.java) { it.name })

  @JvmField
  val removeAssetItem: EventId3<Class<*>, XcAssetInputSource, Int> =
    GROUP.registerEvent("xcasset.item.removed", senderField, eventSourceField, itemsCountField)

  @JvmField
  val removeCanceledAssetItem: EventId3<Class<*>, XcAssetInputSource, Int> =
    GROUP.registerEvent("xcasset.item.removeCanceled", senderField, eventSourceField, itemsCountField)

  /**
   * Shared by the three corrupted-asset events, which record the failure kind the same way.
   */
  private val contentsJsonFailure = EnumEventField("contentsJsonFailure", ContentsJsonFailure::class.java) { it.name }

  @JvmField
  val corruptedAsset: EventId2<Class<*>, ContentsJsonFailure> =
    GROUP.registerEvent("xcasset.corrupted.open", targetEditorField, contentsJsonFailure)

  @JvmField
  val revealCorruptedAsset: EventId2<Class<*>, ContentsJsonFailure> =
    GROUP.registerEvent("xcasset.corrupted.revealFolder", targetEditorField, contentsJsonFailure)

  private val userConfirmationResults = EnumEventField("userConfirmation", UserConfirmationResults::class.java) { it.name }

  /**
   * Records the failure kind together with the user's answer to the recreate prompt.
   */
  @JvmField
  val recreateCorruptedContentsJson: EventId3<Class<*>, ContentsJsonFailure, UserConfirmationResults> =
    GROUP.registerEvent("xcasset.corrupted.recreate", targetEditorField, contentsJsonFailure, userConfirmationResults)

  @JvmField
  val navigateToCorruptedContentsEditor: EventId1<Class<*>> =
    GROUP.registerEvent("xcasset.corrupted.navigate", targetEditorField)
}
