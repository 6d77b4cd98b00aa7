// Stand-in for the protocol framework's viewable sets: a set whose additions and removals subscribers see.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

enum class AddRemove { Add, Remove }

interface IViewableSet<T : Any> : Set<T>, ISource<IViewableSet.Event<T>> {
  data class Event<T>(val kind: AddRemove, val value: T)
  val change: ISource<Event<T>>
}

interface IMutableViewableSet<T : Any> : IViewableSet<T>, MutableSet<T>

open class ViewableSet<T : Any>(private val storage: MutableSet<T> = LinkedHashSet()) : java.util.AbstractSet<T>(), IMutableViewableSet<T> {
  override val change = Signal<IViewableSet.Event<T>>()
  override val size: Int get() = storage.size

  override fun add(element: T): Boolean {
    if (!storage.add(element)) return false
    change.fire(IViewableSet.Event(AddRemove.Add, element))
    return true
  }

  override fun remove(element: T): Boolean {
    if (!storage.remove(element)) return false
    change.fire(IViewableSet.Event(AddRemove.Remove, element))
    return true
  }

  override fun iterator(): MutableIterator<T> {
    val inner = storage.toMutableList().iterator()
    return object : MutableIterator<T> {
      var last: T? = null
      override fun hasNext() = inner.hasNext()
      override fun next(): T = inner.next().also { last = it }
      override fun remove() { last?.let { this@ViewableSet.remove(it) } }
    }
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableSet.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    storage.toList().forEach { handler(IViewableSet.Event(AddRemove.Add, it)) }
  }
}
