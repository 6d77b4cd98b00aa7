// Stand-in for the platform's list model that a speed search filters by name.
package com.intellij.ui.speedSearch

import javax.swing.AbstractListModel

open class NameFilteringListModel<T>(items: List<T> = emptyList()) : AbstractListModel<T>() {
  private val items = ArrayList(items)
  override fun getSize(): Int = items.size
  override fun getElementAt(index: Int): T = items[index]

  /** Puts [newItems] in place of all the items. */
  fun replaceAll(newItems: List<T>) {
    val old = items.size
    items.clear()
    if (old > 0) fireIntervalRemoved(this, 0, old - 1)
    items.addAll(newItems)
    if (newItems.isNotEmpty()) fireIntervalAdded(this, 0, newItems.size - 1)
  }
}
