// Stand-in for the platform's Attach to Process action: the processes of a host with the debuggers that the attach providers offer for each, and the popup listing them.
package com.intellij.xdebugger.impl.actions

import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.impl.ProcessListUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost
import com.intellij.xdebugger.attach.XAttachPresentationGroup

abstract class AttachToProcessActionBase : AnAction() {
  /** An item of the popup: a process, or a recent attach. */
  abstract class AttachItem<T>(val host: XAttachHost, val info: T, val dataHolder: UserDataHolderBase)

  /** A process of a host with the debuggers that can attach to it. */
  class AttachToProcessItem(host: XAttachHost, val processInfo: ProcessInfo, val debuggers: List<XAttachDebugger>, dataHolder: UserDataHolderBase)
    : AttachItem<ProcessInfo>(host, processInfo, dataHolder) {
    val selectedDebugger: XAttachDebugger? get() = debuggers.firstOrNull()
    override fun toString(): String = "${processInfo.pid} ${processInfo.executableDisplayName}"
  }

  /** A process attached to before, by its command line. */
  class RecentItem private constructor(val host: XAttachHost, val processInfo: ProcessInfo, val group: XAttachPresentationGroup<*>, val debuggerName: String) {
    companion object {
      @JvmStatic fun createRecentItem(host: XAttachHost, processInfo: ProcessInfo, group: XAttachPresentationGroup<*>, debuggerName: String) =
        RecentItem(host, processInfo, group, debuggerName)
    }
  }

  /** The popup's items; choosing one attaches its first debugger. */
  class AttachListStep(private val action: AttachToProcessActionBase, items: List<AttachItem<Any>>, override val title: String?, private val project: Project)
    : ListPopupStep<AttachItem<Any>> {
    override val values: List<AttachItem<Any>> = items

    override fun onChosen(selectedValue: AttachItem<Any>, finalChoice: Boolean): Any? {
      val item = selectedValue as? AttachToProcessItem ?: return null
      item.selectedDebugger?.attachDebugSession(project, item.host, item.processInfo)
      return null
    }
  }

  /** The processes of [host] (this machine's for the local host) that some registered provider can attach to. */
  fun collectAttachProcessItems(project: Project, host: XAttachHost, indicator: ProgressIndicator): List<AttachToProcessItem> {
    val processes = if (host is LocalAttachHost) ProcessListUtil.getProcessList().toList() else emptyList()
    val providers = XAttachDebuggerProvider.EP.extensionList.filter { it.isAttachHostApplicable(host) }
    val dataHolder = UserDataHolderBase()
    return processes.mapNotNull { process ->
      indicator.checkCanceled()
      val debuggers = providers.flatMap { it.getAvailableDebuggers(project, host, process, dataHolder) }
      if (debuggers.isEmpty()) null else AttachToProcessItem(host, process, debuggers, dataHolder)
    }
  }
}

open class AttachToProcessAction : AttachToProcessActionBase() {
  override fun actionPerformed(e: AnActionEvent) {}
}
