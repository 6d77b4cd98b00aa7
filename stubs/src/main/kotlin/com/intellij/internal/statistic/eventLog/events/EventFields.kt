// Stand-in for the platform's usage statistics fields and events: a logged event records its field values in its group.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class EventField<T>(val name: String) {
  infix fun with(data: T): EventPair<T> = EventPair(this, data)
}

abstract class PrimitiveEventField<T>(name: String) : EventField<T>(name)

class EventPair<T>(val field: EventField<T>, val data: T)

class StringEventField(name: String) : PrimitiveEventField<String?>(name)
class IntEventField(name: String) : PrimitiveEventField<Int>(name)
class RoundedIntEventField(name: String) : PrimitiveEventField<Int>(name)
class LongEventField(name: String) : PrimitiveEventField<Long>(name)
class BooleanEventField(name: String) : PrimitiveEventField<Boolean>(name)
class ClassEventField(name: String) : PrimitiveEventField<Class<*>?>(name)
class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>, val transform: (T) -> String = { it.toString() }) : PrimitiveEventField<T>(name)
class NullableEnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>) : PrimitiveEventField<T?>(name)

object EventFields {
  @JvmStatic fun String(name: String, allowedValues: List<String> = emptyList()): StringEventField = StringEventField(name)
  @JvmStatic fun Int(name: String): IntEventField = IntEventField(name)
  @JvmStatic fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)
  @JvmStatic fun Long(name: String): LongEventField = LongEventField(name)
  @JvmStatic fun Boolean(name: String): BooleanEventField = BooleanEventField(name)
  @JvmStatic fun Class(name: String): ClassEventField = ClassEventField(name)
  inline fun <reified T : Enum<*>> Enum(name: String): EnumEventField<T> = EnumEventField(name, T::class.java)
  inline fun <reified T : Enum<*>> NullableEnum(name: String): NullableEnumEventField<T> = NullableEnumEventField(name, T::class.java)
  @JvmStatic fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, transform: (T) -> String = { it.toString() }): EnumEventField<T> = EnumEventField(name, enumClass, transform)
  @JvmStatic fun <T : Enum<*>> NullableEnum(name: String, enumClass: Class<T>): NullableEnumEventField<T> = NullableEnumEventField(name, enumClass)
  @JvmStatic fun StringList(name: String, allowedValues: List<String> = emptyList()): StringListEventField = StringListEventField(name)
  @JvmField val AnonymizedId: StringEventField = StringEventField("anonymous_id")
  @JvmField val Version: StringEventField = StringEventField("version")
  @JvmField val DurationMs: LongEventField = LongEventField("duration_ms")
  @JvmField val TimeToShowMs: LongEventField = LongEventField("time_to_show")
  @JvmField val Enabled: BooleanEventField = BooleanEventField("enabled")
  @JvmField val ActionPlace: StringEventField = StringEventField("place")
  @JvmField val PluginInfoByDescriptor: PrimitiveEventField<com.intellij.ide.plugins.IdeaPluginDescriptor> = ObjectEventField("plugin")
  @JvmField val IdeActivityIdField: PrimitiveEventField<com.intellij.internal.statistic.StructuredIdeActivity> = ObjectEventField("ide_activity_id")
}

class StringListEventField(name: String) : PrimitiveEventField<List<String>>(name)

/** A field whose value is logged as the object itself. */
class ObjectEventField<T>(name: String) : PrimitiveEventField<T>(name)

open class EventId(val group: EventLogGroup, val eventId: String) {
  fun log() = group.log(eventId, emptyList())
  fun log(project: com.intellij.openapi.project.Project?) = log()
}

class EventId1<in T1>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>) : EventId(group, eventId) {
  fun log(value1: T1) = group.log(eventId, listOf(field1 with value1))
  fun log(project: com.intellij.openapi.project.Project?, value1: T1) = log(value1)
}

class EventId2<in T1, in T2>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) : EventId(group, eventId) {
  fun log(value1: T1, value2: T2) = group.log(eventId, listOf(field1 with value1, field2 with value2))
  fun log(project: com.intellij.openapi.project.Project?, value1: T1, value2: T2) = log(value1, value2)
}

class EventId3<in T1, in T2, in T3>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>, private val field3: EventField<T3>) : EventId(group, eventId) {
  fun log(value1: T1, value2: T2, value3: T3) = group.log(eventId, listOf(field1 with value1, field2 with value2, field3 with value3))
  fun log(project: com.intellij.openapi.project.Project?, value1: T1, value2: T2, value3: T3) = log(value1, value2, value3)
}

class VarargEventId(group: EventLogGroup, eventId: String, val fields: List<EventField<*>>) : EventId(group, eventId) {
  fun log(vararg pairs: EventPair<*>) = group.log(eventId, pairs.toList())
  fun log(project: com.intellij.openapi.project.Project?, vararg pairs: EventPair<*>) = group.log(eventId, pairs.toList())
  fun log(project: com.intellij.openapi.project.Project?, pairs: List<EventPair<*>>) = group.log(eventId, pairs)
  fun log(pairs: List<EventPair<*>>) = group.log(eventId, pairs)
}
