package com.jetbrains.rider.ui.components

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

class SimpleListRenderer<T>(private val text: (T) -> String) : ListCellRenderer<T> {
  private val label = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    label.getListCellRendererComponent(list, if (value == null) "" else text(value), index, isSelected, cellHasFocus)
}
