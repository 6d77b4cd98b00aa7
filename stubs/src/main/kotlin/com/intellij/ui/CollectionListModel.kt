// Stand-in for the platform's list model over a list of items.
package com.intellij.ui

import javax.swing.AbstractListModel

open class CollectionListModel<T>(items: Collection<T>) : AbstractListModel<T>() {
  constructor(vararg items: T) : this(items.toList())

  private val list = ArrayList(items)

  val items: List<T> get() = list.toList()
  override fun getSize(): Int = list.size
  override fun getElementAt(index: Int): T = list[index]

  fun add(item: T) {
    list += item
    fireIntervalAdded(this, list.size - 1, list.size - 1)
  }

  fun replaceAll(items: List<T>) {
    list.clear()
    list.addAll(items)
    fireContentsChanged(this, 0, maxOf(0, list.size - 1))
  }
}
