package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.process.ProcessInfo
import com.intellij.xdebugger.attach.XAttachPresentationGroup

object RiderCppAttachPresentationGroup : XAttachPresentationGroup<ProcessInfo> {
  override val order: Int = 10
  override val groupName: String = "Native"

  override fun compare(a: ProcessInfo, b: ProcessInfo): Int =
    compareValuesBy(a, b, { it.executableName.lowercase() }, { it.pid })
}
