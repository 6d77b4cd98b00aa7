/*
 * Shows a debug process's loaded modules in a table. The init block watches the process's module
 * collection: it adds a row for each module and removes that row when the module's lifetime ends.
 * It also asks CidrSymbolsProvider for the module's symbols. The provider reports changed modules
 * back through onChangedModules, which updates their rows on the EDT.
 */
package com.jetbrains.rider.cpp.debugger.modulesView.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.EDT
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EDT
import com.intellij.xdebugger.impl.modulesView.table.ModulesViewTable
import com.intellij.xdebugger.impl.modulesView.table.ModulesViewTableModel
import com.intellij.xdebugger.impl.modulesView.table.columns.LoadOrderColumn
import com.intellij.xdebugger.impl.modulesView.table.columns.ModuleNameColumn
import com.intellij.xdebugger.impl.modulesView.table.columns.ModulePathColumn
import com.intellij.xdebugger.impl.modulesView.table.columns.ModulesViewColumnsInfo
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.trace
import com.jetbrains.rider.cpp.debugger.CppDebugSessionData
import com.jetbrains.rider.cpp.debugger.modulesView.CidrDebuggerModule
import com.jetbrains.rider.cpp.debugger.modulesView.CidrSymbolsProvider
import com.jetbrains.rider.cpp.debugger.modulesView.getModules
import com.jetbrains.rider.cpp.debugger.modulesView.modulesViewLogger
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.Dispatchers

class CidrModulesViewTable(process: CidrDebugProcess,
                           private val lifetime: Lifetime) : ModulesViewTable<CidrDebuggerModule>(
  ModulesViewTableModel(createColumnsInfo())
) {
  /**
   * Declared before init, so it already exists when init requests symbols. It passes
   * onChangedModules as its callback, which is how symbol results reach the table.
   */
  private val cidrSymbolsProvider = CidrSymbolsProvider(process, this::onChangedModules)

  init {
    // Each module entry arrives with its own moduleLifetime under the session lifetime. Ending
    // that lifetime removes the module's row.
    getModules(process).view(CppDebugSessionData.getSessionLifetime(process)) { moduleLifetime, _, rdModule ->
      // Module events are expected on the EDT; only report otherwise
      if (!EDT.isCurrentThreadEdt()) {
        modulesViewLogger.error { "Not in EDT" }
      }
      modulesViewLogger.trace { "Module ${rdModule.first.name} loading" }

      // Each load gets a fresh random UUID, so two loads with the same name and path are still
      // separate entries.
      val module = CidrDebuggerModule(rdModule.first.name, Path.of(rdModule.first.path), rdModule.second, UUID.randomUUID())

      // Symbols are requested before the row is added. Their results come back later through
      // onChangedModules.
      cidrSymbolsProvider.requestSymbolForModule(module)

      tableViewModel.onModuleLoaded(module)

      moduleLifetime.onTermination {
        modulesViewLogger.trace { "Module ${module.name} unloading" }
        tableViewModel.onModuleUnloaded(module)
      }
    }
  }

  internal fun onChangedModules(modules: List<CidrDebuggerModule>) {
    // Row updates are posted to the EDT under the table's lifetime instead of being applied on the
    // calling thread.
    lifetime.launch(Dispatchers.EDT) {
      modules.forEach { module -> tableViewModel.onModuleChanged(module) }
    }
  }

  companion object {
    private fun createColumnsInfo(): ModulesViewColumnsInfo<CidrDebuggerModule> {
      // One LoadOrderColumn instance serves both as a displayed column and as the second
      // constructor argument, so both refer to the same column.
      val loadOrderColumn = LoadOrderColumn()

      return ModulesViewColumnsInfo(
        arrayOf(
          ModuleNameColumn(),
          ModulePathColumn(),
          CidrSymbolFilesColumn(),
          loadOrderColumn
        ),
        loadOrderColumn
      )
    }
  }

  override fun setColumnsPreferredWidth() {
    val columnModel = columnModel
    val columnsInfo = tableViewModel.columnInfos

    // Columns are found by type rather than by position, so reordering the array in
    // createColumnsInfo keeps each width on its intended column.
    val moduleNameColumn = columnModel.getColumn(columnsInfo.indexOfFirst { it is ModuleNameColumn })
    val loadOrderColumn = columnModel.getColumn(columnsInfo.indexOfFirst { it is LoadOrderColumn })
    val cidrSymbolFilesColumn = columnModel.getColumn(columnsInfo.indexOfFirst { it is CidrSymbolFilesColumn })
    val modulePathColumn = columnModel.getColumn(columnsInfo.indexOfFirst { it is ModulePathColumn })

    // Widths are given in unscaled pixels and multiplied by JBUIScale to match the current UI
    // scale.
    moduleNameColumn.preferredWidth = JBUIScale.scale(155)
    loadOrderColumn.preferredWidth = JBUIScale.scale(115)
    cidrSymbolFilesColumn.preferredWidth = JBUIScale.scale(475)
    modulePathColumn.preferredWidth = JBUIScale.scale(470)
  }

  /**
   * An empty list means no actions are offered for selected rows.
   */
  override fun getRowSelectionActions(): Collection<AnAction> = listOf()
}
