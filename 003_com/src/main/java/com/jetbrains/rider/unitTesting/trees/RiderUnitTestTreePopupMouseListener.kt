package com.jetbrains.rider.unitTesting.trees

import com.intellij.ide.DataManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rider.unitTesting.actions.RiderUnitTestTreeSelectionPopupAction
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * Shows the selection's context menu on a right click, selecting the clicked row first when it is
 * not already selected.
 */
class RiderUnitTestTreePopupMouseListener(private val popupActionGroup: RiderUnitTestTreeSelectionPopupAction,
                                          private val descriptor: RiderUnitTestTreeDescriptor) : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) = showIfTrigger(e)
    override fun mouseReleased(e: MouseEvent) = showIfTrigger(e)

    private fun showIfTrigger(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        val tree = descriptor.tree
        val path = tree.getPathForLocation(e.x, e.y)
        if (path != null && !tree.isPathSelected(path)) tree.selectionPath = path
        JBPopupFactory.getInstance()
            .createActionGroupPopup(null, popupActionGroup, DataManager.getInstance().getDataContext(tree), false, null, -1)
            .show(RelativePoint(tree, e.point))
    }
}
