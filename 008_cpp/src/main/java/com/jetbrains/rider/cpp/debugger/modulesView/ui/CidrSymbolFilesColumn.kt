package com.jetbrains.rider.cpp.debugger.modulesView.ui

import com.intellij.xdebugger.impl.modulesView.DebuggerModule
import com.intellij.xdebugger.impl.modulesView.table.columns.ModulesViewColumn
import com.jetbrains.rider.cpp.debugger.modulesView.CidrDebuggerModule

class CidrSymbolFilesColumn : ModulesViewColumn<String>("Symbol Files") {
  override fun valueOf(module: DebuggerModule): String =
    (module as? CidrDebuggerModule)?.loadedSymbols?.joinToString("; ") { it.presentableText }.orEmpty()
}
