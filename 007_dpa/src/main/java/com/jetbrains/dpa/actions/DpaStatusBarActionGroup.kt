package com.jetbrains.dpa.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.jetbrains.dpa.DpaBundle
import com.jetbrains.dpa.DpaHost
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

class DpaStatusBarActionGroup : ActionGroup() {
    private val children = arrayOf<AnAction>(
        object : ToggleAction(DpaBundle.message("dpa.status.bar.action.enabled")) {
            override fun isSelected(e: AnActionEvent): Boolean = e.project?.let { DpaHost.getInstance(it).enabled } ?: false
            override fun setSelected(e: AnActionEvent, state: Boolean) {
                val project = e.project ?: return
                DpaHost.getInstance(project).enabled = state
            }
        },
        object : AnAction(DpaBundle.message("dpa.notification.learn.more")) {
            override fun actionPerformed(e: AnActionEvent) {
                e.project?.solution?.dpaModel?.showHelp?.fire("Dynamic_Program_Analysis")
            }
        })

    override fun getChildren(e: AnActionEvent?): Array<AnAction> = children
}
