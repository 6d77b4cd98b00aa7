package com.jetbrains.rider.cpp.debugger.modulesView.ui

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JScrollPane

class CidrModulesView(lifetime: Lifetime, process: CidrDebugProcess) {
  val table: CidrModulesViewTable = CidrModulesViewTable(process, lifetime)

  val mainComponent: JComponent = JScrollPane(table)
}
