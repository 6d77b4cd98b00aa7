// Stand-in for the platform's usage statistics groups: events are registered by id and what is logged is kept in memory (nothing is sent).
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import java.util.concurrent.CopyOnWriteArrayList

class EventLogGroup(val id: String, val version: Int, recorder: String = "FUS", val description: String? = null) {
  /** One logged event: its id and the values of its fields by name. */
  class LoggedEvent(val eventId: String, val data: Map<String, Any?>) {
    override fun toString(): String = "$eventId$data"
  }

  val events = ArrayList<EventId>()
  val logged = CopyOnWriteArrayList<LoggedEvent>()

  /** Logs an event of a structured activity. */
  fun logActivity(eventId: String, pairs: List<EventPair<*>>) = log(eventId, pairs)

  /** Keeps the event and prints it, as the platform's event log records it (an enum field by its transform). */
  internal fun log(eventId: String, pairs: List<EventPair<*>>) {
    logged += LoggedEvent(eventId, pairs.associate { it.field.name to it.data })
    @Suppress("UNCHECKED_CAST")
    fun recorded(pair: EventPair<*>): Any? = (pair.field as? com.intellij.internal.statistic.eventLog.events.EnumEventField<Enum<*>>)?.transform?.invoke(pair.data as Enum<*>) ?: pair.data
    val line = "$id: $eventId" + pairs.joinToString(", ", "{", "}") { "${it.field.name}=${recorded(it)}" }
    everything += line
    println("[statistics] $line")
  }

  companion object {
    /** Every event logged in any group, in order, as the event log records it. */
    val everything = CopyOnWriteArrayList<String>()
  }

  private fun <T : EventId> register(event: T): T = event.also { events += it }

  fun registerEvent(eventId: String, description: String? = null): EventId = register(EventId(this, eventId))
  fun <T1> registerEvent(eventId: String, field1: EventField<T1>, description: String? = null): EventId1<T1> = register(EventId1(this, eventId, field1))
  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, description: String? = null): EventId2<T1, T2> =
    register(EventId2(this, eventId, field1, field2))
  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>, description: String? = null): EventId3<T1, T2, T3> =
    register(EventId3(this, eventId, field1, field2, field3))
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = register(VarargEventId(this, eventId, fields.toList()))
  fun registerIdeActivity(activityName: String?, startEventAdditionalFields: Array<EventField<*>> = emptyArray(),
                          finishEventAdditionalFields: Array<EventField<*>> = emptyArray()): com.intellij.internal.statistic.IdeActivityDefinition =
    com.intellij.internal.statistic.IdeActivityDefinition(this, activityName, startEventAdditionalFields.toList(), finishEventAdditionalFields.toList())
}
