/*
 * Shows a popup listing the processes on a remote SSH host that the debugger can attach to.
 * Collecting the processes runs in a cancellable background task. The result is passed to the UI
 * thread with invokeLater, and the popup is built there as a list popup from the collected items.
 * The credentials overload first wraps the credentials in a RiderSshAttachHost and then takes the
 * same path.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.remote.RemoteCredentials
import com.intellij.util.application
import com.intellij.xdebugger.XDebuggerBundle
import com.intellij.xdebugger.impl.actions.AttachToProcessAction
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase
import com.jetbrains.rider.debugger.RiderDebuggerBundle

object AttachToHostPopup {

  fun show(project: Project, attachHost: RiderSshAttachHostBase) {
    // queue() starts the task asynchronously, so show returns before any processes are collected
    // or the popup appears.
    ShowAttachToHostPopupTask(project, attachHost).queue()
  }

  fun show(project: Project, credentials: RemoteCredentials) {
    show(project, RiderSshAttachHost(project, credentials))
  }

  private class ShowAttachToHostPopupTask(project: Project, private val newRemoteHost: RiderSshAttachHostBase):
    Task.Backgroundable(project,
      /* title = */ XDebuggerBundle.message("xdebugger.attach.action.collectingItems"),
        /* canBeCancelled = */ true, DEAF) {

    override fun run(indicator: ProgressIndicator) {
      val attachToProcessAction = AttachToProcessAction()
      val processList = attachToProcessAction.collectAttachProcessItems(project, newRemoteHost, indicator)
      // The popup must be created on the UI thread. Passing project.disposed as the expiry
      // condition drops the popup if the project is closed while processes are being collected.
      application.invokeLater ({ showAttachPopup(project, newRemoteHost, attachToProcessAction, processList) }, project.disposed)
    }

    private fun showAttachPopup(project: Project, newRemoteHost: RiderSshAttachHostBase, attachToProcessAction: AttachToProcessAction,
                                 processList: List<AttachToProcessActionBase.AttachToProcessItem>) {
      val title = RiderDebuggerBundle.message("RemoteDebuggerUtils.popup.title.attach.to.process.from", newRemoteHost.credentials.userName.toString(), newRemoteHost.host, newRemoteHost.port)
      // AttachListStep expects AttachItem<Any>, so the typed process list is cast without a
      // runtime check.
      @Suppress("UNCHECKED_CAST")
      val step = AttachToProcessActionBase.AttachListStep(attachToProcessAction, processList as List<AttachToProcessActionBase.AttachItem<Any>>, title, project)

      val popup = JBPopupFactory.getInstance().createListPopup(step)
      popup.showCenteredInCurrentWindow(project)
    }
  }
}
