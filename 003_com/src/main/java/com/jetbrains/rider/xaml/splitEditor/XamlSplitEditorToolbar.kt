/*
 * Builds the header bar of the XAML split editor: a row holding a filler panel and an action
 * toolbar. The toolbar offers layout choice, orientation change and editor swapping. The toolbar's
 * actions are bound to a target component supplied by the caller.
 */
package com.jetbrains.rider.xaml.splitEditor

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.impl.EditorHeaderComponent
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The constructor is private, so instances come only from createToolbar.
 */
internal class XamlSplitEditorToolbar private constructor(val rightToolbar: ActionToolbar) : EditorHeaderComponent() {

    init {
        layout = GridBagLayout()
        // The filler sits at grid column 2 with full weight and BOTH fill, so it absorbs spare
        // width.
        add(JPanel(BorderLayout()), GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, JBUI.emptyInsets(), 0, 0))
        // Default constraints use relative placement, so the toolbar lands after the filler and is
        // pushed to the right edge.
        add(rightToolbar.component)
    }

    fun refresh() {
        // Forces the toolbar's actions to re-run their update now, for example after the layout
        // changes, so the buttons' state reflects it without waiting for the next periodic pass.
        rightToolbar.updateActionsImmediately()
    }

    companion object {
        fun createToolbar(target: JComponent): XamlSplitEditorToolbar {
            val rightToolbar = createTargetedToolbar(target)
            return XamlSplitEditorToolbar(rightToolbar)
        }

        private fun createTargetedToolbar(targetComponentForActions: JComponent): ActionToolbar {
            val toolbar = createDefaultToolbar()
            // Actions take their data context from this component rather than from whatever
            // currently has focus.
            toolbar.targetComponent = targetComponentForActions
            // No space is reserved for the overflow popup icon, so the toolbar stays compact.
            toolbar.setReservePlaceAutoPopupIcon(false)
            return toolbar
        }

        private fun createDefaultToolbar(): ActionToolbar {
            val actionManager = ActionManager.getInstance()
            val actionGroup = DefaultActionGroup()
            actionGroup.add(actionManager.getAction("xaml.splitEditor.editorActions.EditorOnlyAction"))
            actionGroup.add(actionManager.getAction("xaml.splitEditor.editorActions.EditorAndPreviewAction"))
            actionGroup.add(actionManager.getAction("xaml.splitEditor.editorActions.PreviewOnlyAction"))
            actionGroup.add(Separator())
            actionGroup.add(actionManager.getAction("xaml.splitEditor.editorActions.ChangeEditorOrientationAction"))
            actionGroup.add(actionManager.getAction("xaml.splitEditor.editorActions.SwapPreviewAndTextEditor"))
            // The true argument makes the toolbar horizontal.
            return actionManager.createActionToolbar("toolbar", actionGroup, true)
        }
    }
}
