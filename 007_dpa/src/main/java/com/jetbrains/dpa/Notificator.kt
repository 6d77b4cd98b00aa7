/*
 * Builds and posts the plugin's warning balloons for three cases: detected issues, a missing ETW
 * host, and insufficient ETW resources. Each balloon carries actions that open a tool window tab,
 * open help, or fire signals on the solution's dpaModel. Statistics counters go through
 * statistics.valueOrNull, so they are silently skipped when no statistics object is set. The
 * missing-host balloon hands installation to EtwHostInstaller, whose own coroutine later fires
 * etwServiceInstalled.
 */
package com.jetbrains.dpa

import com.intellij.ide.nls.NlsMessages
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.IssueNotificationData
import com.jetbrains.rider.model.ToolWindowTab
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.getSolution

class Notificator {
  companion object {
    /**
     * The three flags in data decide both which tab the first action opens and which issue kinds
     * the message names.
     */
    fun showIssuesNotification(project: Project, data: IssueNotificationData) {
      val actions = listOf(
        object : AnAction(DpaBundle.message("dpa.notification.show.issues")) {
          override fun actionPerformed(e: AnActionEvent) {
            project.getSolution().dpaModel.statistics.valueOrNull?.issuesFromNotificationOpened?.fire(Unit)
            ToolWindowFactory.showTab(project,
                                      when {
                                        data.allocations -> ToolWindowTab.MemoryAllocations
                                        data.sql -> ToolWindowTab.Sql
                                        else -> ToolWindowTab.Asp
                                      })
          }
        },
        object : AnAction(DpaBundle.message("dpa.notification.learn.more")) {
          override fun actionPerformed(e: AnActionEvent) {
            project.getSolution().dpaModel.statistics.valueOrNull?.helpFromNotificationOpened?.fire(Unit)
            project.getSolution().dpaModel.showHelp.fire("Dynamic_Program_Analysis")
          }
        }
      )

      // Collects only the flagged kinds, in the fixed order allocation, database, asp. With no
      // flag set, the text is formatted with an empty list.
      val issuesList = mutableListOf<String>()
      if (data.allocations) issuesList += DpaBundle.message("dpa.notification.issues.allocation")
      if (data.sql) issuesList += DpaBundle.message("dpa.notification.issues.database")
      if (data.asp) issuesList += DpaBundle.message("dpa.notification.issues.asp")

      // The message text is a format string whose placeholder receives the kinds joined by
      // NlsMessages.formatAndList into one localized phrase.
      val notification = Notification("DPA.Issues", DpaBundle.message("dpa.notification.issues.caption"),
                                      String.format(DpaBundle.message("dpa.notification.issues.text"),NlsMessages.formatAndList(issuesList)),
                                      NotificationType.WARNING)
      notification.addActions(actions)
      Notifications.Bus.notify(notification, project)
      // Counted as shown right after posting, whether or not the user clicks an action.
      project.getSolution().dpaModel.statistics.valueOrNull?.issuesNotificationShown?.fire(Unit)
    }

    /**
     * Offers three choices: open help, install the ETW host, or ask the backend to run the ETW
     * service.
     */
    fun showNoEtwHostNotification(project: Project) {
      val actions = listOf(
        object : AnAction(DpaBundle.message("dpa.notification.learn.more")) {
          override fun actionPerformed(e: AnActionEvent) {
            project.getSolution().dpaModel.showHelp.fire("Dynamic_Program_Analysis")
          }
        },
        object : AnAction(DpaBundle.message("dpa.notification.noEtwHost.install")) {
          override fun actionPerformed(e: AnActionEvent) {
            // Returns at once with a Job that is ignored here. The installation itself continues
            // on EtwHostInstaller's IO coroutine.
            EtwHostInstaller.getInstance(project).installEtwUnderUAC()
          }
        },
        object : AnAction(DpaBundle.message("dpa.notification.noEtwHost.run")) {
          override fun actionPerformed(e: AnActionEvent) {
            // Starts the ETW service through the backend rather than installing it.
            project.getSolution().dpaModel.runEtwService.fire(Unit)
          }
        })

      val notification = Notification("DPA.NoEtwHost", DpaBundle.message("dpa.notification.noEtwHost.caption"),
                                      DpaBundle.message("dpa.notification.noEtwHost.text"),
                                      NotificationType.WARNING)

      notification.addActions(actions)
      Notifications.Bus.notify(notification, project)
    }

    /**
     * Carries only a help action and fires no statistics counter, unlike the issues balloon.
     */
    fun showInsufficientResourceEtwNotification(project: Project) {
      val notification = Notification("DPA.InsufficientResourceEtw",
                                      DpaBundle.message("dpa.notification.InsufficientResourceEtw.caption"),
                                      DpaBundle.message("dpa.notification.InsufficientResourceEtw.text"),
                                      NotificationType.WARNING)

      notification.addAction(object : AnAction(DpaBundle.message("dpa.notification.learn.more")) {
        override fun actionPerformed(e: AnActionEvent) {
          project.getSolution().dpaModel.showHelp.fire("Dynamic_Program_Analysis")
        }
      })

      Notifications.Bus.notify(notification, project)
    }
  }
}
