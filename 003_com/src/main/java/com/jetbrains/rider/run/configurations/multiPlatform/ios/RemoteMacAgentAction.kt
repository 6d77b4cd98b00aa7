package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages

class RemoteMacAgentAction(text: String) : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val agents = IOSConnectionSessionHost.getInstance(project).agents
        val message = agents.joinToString("\n") { (if (it.isActive) "* " else "  ") + it.hostName + it.description.let { d -> if (d.isEmpty()) "" else " ($d)" } }
        val choice = Messages.showDialog(null, message, templatePresentation.text ?: "", (agents.map { it.hostName } + "Cancel").toTypedArray(), agents.size, null)
        val agent = agents.getOrNull(choice) ?: return
        if (!agent.tryConnect()) Messages.showErrorDialog(project, "Cannot connect to ${agent.hostName}", templatePresentation.text ?: "")
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
