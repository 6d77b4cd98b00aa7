// Stand-in for the platform's Modules view columns.
package com.intellij.xdebugger.impl.modulesView.table.columns

import com.intellij.xdebugger.impl.modulesView.DebuggerModule

abstract class ModulesViewColumn<V>(val name: String) {
  abstract fun valueOf(module: DebuggerModule): V?
}

class ModuleNameColumn : ModulesViewColumn<String>("Name") {
  override fun valueOf(module: DebuggerModule): String = module.name
}

class ModulePathColumn : ModulesViewColumn<String>("Path") {
  override fun valueOf(module: DebuggerModule): String? = module.location?.toString()
}

class LoadOrderColumn : ModulesViewColumn<Int>("Order") {
  override fun valueOf(module: DebuggerModule): Int = module.loadOrder
}

class ModulesViewColumnsInfo<T : DebuggerModule>(val columns: Array<out ModulesViewColumn<*>>, sortColumn: ModulesViewColumn<*>)
