package com.jetbrains.rider.cpp.debugger.modulesView.ui

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JScrollPane

/**
 * The Modules tab of a native debug session: the table of loaded modules in a scroll pane.
 */
class CidrModulesView(lifetime: Lifetime, process: CidrDebugProcess) {
  val table: CidrModulesViewTable = CidrModulesViewTable(process, lifetime)

  val mainComponent: JComponent = JScrollPane(table)
}
