/*
 * For every action performed successfully from the project view popup, reports the last performed
 * action id to RiderNewFileTypeCollector if that id is in newActionsAllowed. The lookup runs
 * inside safeRun, so a failure only produces warnings.
 */
package com.jetbrains.rider.projectView.actions.newFile

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.AnActionListener

class RiderNewFileTypeCollectorActionListener : AnActionListener {
    override fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {
        if (result.isPerformed && event.place == ActionPlaces.PROJECT_VIEW_POPUP) {
            RiderNewFileTypeCollector.safeRun("afterActionPerformed", ::reportLastPerformedAction)
        }
    }

    private fun reportLastPerformedAction() {
        // The id is read from the action manager, not from the action argument, and is null when
        // none is recorded.
        val lastPreformedActionId = ActionManagerEx.getInstanceEx().lastPreformedActionId
        // Ids outside newActionsAllowed are dropped here, so only those ids reach
        // reportFromAction.
        if (lastPreformedActionId != null && newActionsAllowed.contains(lastPreformedActionId)) {
            RiderNewFileTypeCollector.reportFromAction(lastPreformedActionId)
        }
    }
}
