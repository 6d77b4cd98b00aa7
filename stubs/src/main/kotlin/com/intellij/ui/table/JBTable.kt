// Stand-in for the platform's table: a Swing table.
package com.intellij.ui.table

import javax.swing.JTable
import javax.swing.table.DefaultTableModel
import javax.swing.table.TableModel

open class JBTable(model: TableModel = DefaultTableModel()) : JTable(model) {
  /** Whether grid lines are painted. */
  var showGrid: Boolean
    get() = showHorizontalLines && showVerticalLines
    @JvmName("setShowGridLines") set(value) { setShowGrid(value) }
}
