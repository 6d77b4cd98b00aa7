// Stand-in for the platform's fluent iterable: a lazy sequence with the few operations the parts chain.
package com.intellij.util.containers

open class JBIterable<E>(private val source: Sequence<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = source.iterator()
  fun skip(count: Int): JBIterable<E> = JBIterable(source.drop(count))
  fun take(count: Int): JBIterable<E> = JBIterable(source.take(count))
  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(source.filter(condition))
  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(source.filter { type.isInstance(it) }.map { type.cast(it) })
  fun <T> map(f: (E) -> T): JBIterable<T> = JBIterable(source.map(f))
  fun find(condition: (E) -> Boolean): E? = source.firstOrNull(condition)
  fun first(): E? = source.firstOrNull()
  fun last(): E? = source.lastOrNull()
  fun isEmpty(): Boolean = source.none()
  fun size(): Int = source.count()
  fun toList(): List<E> = source.toList()

  companion object {
    @JvmStatic fun <E> from(iterable: Iterable<E>?): JBIterable<E> = JBIterable(iterable?.asSequence() ?: emptySequence())
    @JvmStatic fun <E> of(vararg elements: E): JBIterable<E> = JBIterable(elements.asSequence())
    @JvmStatic fun <E> empty(): JBIterable<E> = JBIterable(emptySequence())
    @JvmStatic fun <E> generate(first: E?, next: (E) -> E?): JBIterable<E> = JBIterable(generateSequence(first, next))
  }
}
