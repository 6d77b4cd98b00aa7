// Stand-in for the platform's collection helpers.
package com.intellij.util.containers

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Equality and hashing given from outside the elements. */
interface HashingStrategy<T> {
  fun hashCode(value: T?): Int
  fun equals(value: T?, other: T?): Boolean
}

object ContainerUtil {
  @JvmStatic fun <T> newConcurrentSet(): MutableSet<T> = ConcurrentHashMap.newKeySet()
  @JvmStatic fun <T> find(iterable: Iterable<T>, condition: com.intellij.openapi.util.Condition<in T>): T? = iterable.firstOrNull { condition.value(it) }
  @JvmStatic fun <T> find(array: Array<T>, condition: com.intellij.openapi.util.Condition<in T>): T? = array.firstOrNull { condition.value(it) }
  @JvmStatic fun <T> exists(iterable: Iterable<T>, condition: com.intellij.openapi.util.Condition<in T>): Boolean = iterable.any { condition.value(it) }
  @JvmStatic fun <T> exists(array: Array<T>, condition: com.intellij.openapi.util.Condition<in T>): Boolean = array.any { condition.value(it) }
  @JvmStatic fun <T> filter(iterable: Iterable<T>, condition: com.intellij.openapi.util.Condition<in T>): List<T> = iterable.filter { condition.value(it) }
  @JvmStatic fun <T> filter(array: Array<T>, condition: com.intellij.openapi.util.Condition<in T>): List<T> = array.filter { condition.value(it) }
  @JvmStatic fun <T, V> map(iterable: Iterable<T>, mapper: com.intellij.util.Function<in T, out V>): List<V> = iterable.map { mapper.`fun`(it) }
  @JvmStatic fun <T, V> map(array: Array<T>, mapper: com.intellij.util.Function<in T, out V>): List<V> = array.map { mapper.`fun`(it) }
}

object CollectionFactory {
  /** A concurrent map for keys compared by identity (keys here do not override equals); entries are removed by their owners. */
  @JvmStatic fun <K : Any, V : Any> createConcurrentWeakIdentityMap(): java.util.concurrent.ConcurrentMap<K, V> = ConcurrentHashMap()
  /** A map whose keys are compared ignoring case, holding [source]'s entries. */
  @JvmStatic fun <V> createCaseInsensitiveStringMap(source: Map<String, V>): MutableMap<String, V> =
    java.util.TreeMap<String, V>(String.CASE_INSENSITIVE_ORDER).also { it.putAll(source) }
}

/** The collection's elements in an array of [emptyArray]'s type. */
fun <T> Collection<T>.toArray(emptyArray: Array<T>): Array<T> = (this as java.util.Collection<T>).toArray(emptyArray)

/** The set of [transform] applied to each element. */
inline fun <T, R> Collection<T>.mapSmartSet(transform: (T) -> R): Set<R> = mapTo(LinkedHashSet(), transform)
