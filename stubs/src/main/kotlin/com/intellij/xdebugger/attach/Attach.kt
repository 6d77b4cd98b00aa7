// Stand-in for the platform's attach-to-process contracts: hosts, debuggers offered for a process, and their presentation.
package com.intellij.xdebugger.attach

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import javax.swing.Icon

interface XAttachHost

/** The machine the program runs on. */
open class LocalAttachHost : XAttachHost {
  companion object {
    @JvmField val INSTANCE = LocalAttachHost()
  }
}

interface XAttachDebugger {
  val debuggerDisplayName: String
  fun attachDebugSession(project: Project, attachHost: XAttachHost, processInfo: ProcessInfo)
}

interface XAttachPresentationGroup<T> : Comparator<T> {
  val order: Int
  val groupName: String
  fun getItemIcon(project: Project, info: T, dataHolder: UserDataHolder): Icon? = null
  fun getItemDisplayText(project: Project, info: T, dataHolder: UserDataHolder): String = info.toString()
  override fun compare(a: T, b: T): Int = 0
}

interface XAttachDebuggerProvider {
  fun isAttachHostApplicable(attachHost: XAttachHost): Boolean
  fun getAvailableDebuggers(project: Project, hostInfo: XAttachHost, process: ProcessInfo, contextHolder: UserDataHolder): List<XAttachDebugger>
  fun getPresentationGroup(): XAttachPresentationGroup<ProcessInfo>

  companion object {
    @JvmField val EP: ExtensionPointName<XAttachDebuggerProvider> = ExtensionPointName("com.intellij.xdebugger.attachDebuggerProvider")
  }
}
