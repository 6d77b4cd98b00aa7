/*
 * Read-only two-column table of counter names and values that maps each counter key to its row, so
 * repeated updates rewrite the value cell in place instead of appending rows.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.table.JBTable
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import javax.swing.SwingConstants
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.DefaultTableModel

class CounterTable : JBTable() {
    companion object {
        private val COUNTER_COLUMN_TITLE: String = MonitoringToolBundle.message("counter.table.counter.column")
        private val VALUE_COLUMN_TITLE: String = MonitoringToolBundle.message("counter.table.value.column")
    }

    private val counterRowMap = mutableMapOf<String, Int>()

    private val tableModel = DefaultTableModel(arrayOf(COUNTER_COLUMN_TITLE, VALUE_COLUMN_TITLE), 0)

    init {
        model = tableModel
        showGrid = false
        // Pins the value column at 130 pixels and right-aligns its numbers, leaving any extra
        // width to the name column.
        columnModel.getColumn(1).maxWidth = 130
        columnModel.getColumn(1).minWidth = 130
        columnModel.getColumn(1).cellRenderer = DefaultTableCellRenderer().apply { horizontalAlignment = SwingConstants.RIGHT }
    }

    override fun isCellEditable(row: Int, column: Int): Boolean {
        return false
    }

    fun addOrUpdate(name: String, tags: String?, value: Double) {
        // Tags are appended in parentheses, so name "alloc" with tags "gen0" gives "alloc(gen0)".
        // Null or empty tags give just "alloc", so one name with different tags takes separate
        // rows.
        val key = "$name${if (tags.isNullOrEmpty()) "" else "($tags)"}"
        val row = counterRowMap[key]
        if (row != null) {
            val currentValue = tableModel.getValueAt(row, 1)
            // Skips the write when the value is unchanged, so the model fires no change event for
            // it.
            if (currentValue != value) {
                tableModel.setValueAt(value, row, 1)
            }
        }
        else {
            // Rows are only ever appended, so one past the highest stored index equals the new
            // model row: an empty map gives 0, then 1, then 2.
            val index = (counterRowMap.values.maxOrNull() ?: -1) + 1
            tableModel.addRow(arrayOf(key, value))
            counterRowMap[key] = index
        }
    }
}
