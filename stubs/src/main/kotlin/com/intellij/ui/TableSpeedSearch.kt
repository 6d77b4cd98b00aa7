// Stand-in for the platform's table speed search: typing over a table selects the first cell whose text matches.
package com.intellij.ui

import javax.swing.JTable

/** A cell of a table, by row and column. */
data class Cell(@JvmField val row: Int, @JvmField val column: Int)

class TableSpeedSearch private constructor(val table: JTable, private val converter: (Any?, Cell) -> String) {
  /** The text of the cell as the search sees it. */
  fun textOf(row: Int, column: Int): String = converter(table.getValueAt(row, column), Cell(row, column))

  /** Selects the first cell whose text contains [pattern] (ignoring case); false when none does. */
  fun find(pattern: String): Boolean {
    for (row in 0 until table.rowCount) for (column in 0 until table.columnCount) {
      if (textOf(row, column).contains(pattern, ignoreCase = true)) {
        table.changeSelection(row, column, false, false)
        return true
      }
    }
    return false
  }

  companion object {
    @JvmStatic fun installOn(table: JTable, converter: (Any?, Cell) -> String): TableSpeedSearch = TableSpeedSearch(table, converter)
    @JvmStatic fun installOn(table: JTable): TableSpeedSearch = TableSpeedSearch(table) { value, _ -> value?.toString() ?: "" }
  }
}
