// Stand-in for the platform's lazy search results: a query run when its results are asked for.
package com.intellij.util

interface Query<T> {
  fun findAll(): Collection<T>
  fun findFirst(): T? = findAll().firstOrNull()
  fun forEach(consumer: (T) -> Boolean): Boolean = findAll().all(consumer)
  fun asIterable(): Iterable<T> = findAll()
}

/** A query whose results come from [produce], computed anew for each request. */
class CollectionQuery<T>(private val produce: () -> Collection<T>) : Query<T> {
  override fun findAll(): Collection<T> = produce()
}
