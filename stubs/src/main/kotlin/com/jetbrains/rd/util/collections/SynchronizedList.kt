// Stand-in for the protocol framework's list whose every operation holds its lock.
package com.jetbrains.rd.util.collections

class SynchronizedList<T>(private val list: MutableList<T> = ArrayList()) : java.util.AbstractList<T>() {
  override val size: Int get() = synchronized(list) { list.size }
  override fun get(index: Int): T = synchronized(list) { list[index] }
  override fun add(index: Int, element: T) = synchronized(list) { list.add(index, element) }
  override fun set(index: Int, element: T): T = synchronized(list) { list.set(index, element) }
  override fun removeAt(index: Int): T = synchronized(list) { list.removeAt(index) }
}
