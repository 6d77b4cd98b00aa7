package com.jetbrains.rider.roslyn.visualizer.nodeProperties

import javax.swing.table.DefaultTableModel

class RoslynPropertiesTableModel(data: Array<Array<Any?>>, columns: Array<String>) : DefaultTableModel(data, columns) {
  override fun isCellEditable(row: Int, column: Int): Boolean = false
}
