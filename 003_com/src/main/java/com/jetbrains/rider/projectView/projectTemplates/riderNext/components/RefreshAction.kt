/*
 * Wraps a caller-supplied refresh handler as a dumb-aware action; actionPerformed forwards the
 * event to it unchanged.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

import javax.swing.Icon

class RefreshAction(
    private val refreshAction: (AnActionEvent) -> Unit,
    icon: Icon
) : DumbAwareAction("Generate New", "Generate New", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        refreshAction(e)
    }
}
