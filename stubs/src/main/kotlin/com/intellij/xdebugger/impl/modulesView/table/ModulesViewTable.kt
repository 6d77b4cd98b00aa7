// Stand-in for the platform's Modules view table: a Swing table whose rows are the loaded modules.
package com.intellij.xdebugger.impl.modulesView.table

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.xdebugger.impl.modulesView.DebuggerModule
import com.intellij.xdebugger.impl.modulesView.table.columns.ModulesViewColumn
import com.intellij.xdebugger.impl.modulesView.table.columns.ModulesViewColumnsInfo
import javax.swing.JTable
import javax.swing.table.AbstractTableModel

open class ModulesViewTableModel<T : DebuggerModule>(val columnsInfo: ModulesViewColumnsInfo<T>) : AbstractTableModel() {
  val columnInfos: Array<out ModulesViewColumn<*>> get() = columnsInfo.columns
  /** The rows, kept in load order. */
  val modules = ArrayList<T>()

  fun onModuleLoaded(module: T) {
    val index = modules.indexOfFirst { it.loadOrder > module.loadOrder }.let { if (it < 0) modules.size else it }
    modules.add(index, module)
    fireTableRowsInserted(index, index)
  }

  fun onModuleUnloaded(module: T) {
    val index = modules.indexOfFirst { it.id == module.id }
    if (index < 0) return
    modules.removeAt(index)
    fireTableRowsDeleted(index, index)
  }

  fun onModuleChanged(module: T) {
    val index = modules.indexOfFirst { it.id == module.id }
    if (index >= 0) fireTableRowsUpdated(index, index)
  }

  override fun getRowCount(): Int = modules.size
  override fun getColumnCount(): Int = columnInfos.size
  override fun getColumnName(column: Int): String = columnInfos[column].name
  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = columnInfos[columnIndex].valueOf(modules[rowIndex])
}

abstract class ModulesViewTable<T : DebuggerModule>(val tableViewModel: ModulesViewTableModel<T>) : JTable(tableViewModel) {
  init {
    @Suppress("LeakingThis")
    setColumnsPreferredWidth()
  }

  protected open fun setColumnsPreferredWidth() {}

  abstract fun getRowSelectionActions(): Collection<AnAction>
}
