// Stand-in for the platform's structured activities of usage statistics: a start and a finish event (with its duration) logged in the group.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

class IdeActivityDefinition(val group: EventLogGroup, val activityName: String?,
                            startFields: List<EventField<*>>, finishFields: List<EventField<*>>) {
  private val prefix: String get() = activityName?.let { "$it." } ?: ""

  fun started(project: Project?, dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity =
    StructuredIdeActivity(this, project).also { it.log("${prefix}started", dataSupplier?.invoke().orEmpty()) }

  internal fun eventName(suffix: String) = prefix + suffix
}

class StructuredIdeActivity internal constructor(val definition: IdeActivityDefinition, val project: Project?) {
  val id: Int = ids.incrementAndGet()
  private val startedAt = System.nanoTime()
  @Volatile var isFinished: Boolean = false
    private set

  internal fun log(eventId: String, pairs: List<EventPair<*>>) {
    definition.group.logActivity(eventId, listOf(EventFields.Int("ide_activity_id") with id) + pairs)
  }

  fun finished(dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity = also {
    if (isFinished) return@also
    isFinished = true
    val duration = (System.nanoTime() - startedAt) / 1_000_000
    log(definition.eventName("finished"), listOf(EventFields.DurationMs with duration) + dataSupplier?.invoke().orEmpty())
  }

  override fun toString(): String = "activity#$id"

  private companion object {
    val ids = AtomicInteger()
  }
}
