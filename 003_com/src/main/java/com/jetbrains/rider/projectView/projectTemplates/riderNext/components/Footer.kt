/*
 * Builds the bottom bar of the new-solution dialog, whose buttons and links change with the dialog
 * state. createFooter makes two graph properties and builds the panel through buildFooterContent,
 * whose rows read those properties. While the panel is showing, it collects the dialog state and
 * sets the properties from it. One property chooses between the full action row and a row with
 * only the manual-setup link. The other hides the whole footer while a template is expanding.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.bindVisible
import com.intellij.openapi.observable.util.transform
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.showingScope
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Error
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.ExpandingTemplate
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Initial
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Loaded
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Loading
import com.jetbrains.rider.projectView.projectTemplates.utils.defaultStyle
import java.awt.event.ActionEvent
import javax.swing.JComponent

fun createFooter(
    dialogContext: NewSolutionDialogContext,
    setupManuallyAction: (ActionEvent) -> Unit,
    createSolutionAction: (ActionEvent) -> Unit,
    editPromptAction: (ActionEvent) -> Unit,
): JComponent {
    // Starts true unless the state is already Loaded, so the first render shows the right row
    // before any state is collected.
    val onlyManualVisible = dialogContext.graph.property(dialogContext.state.value !is Loaded)
    var footerVisible = dialogContext.graph.property(true)

    val dialogPanel = panel {
        buildFooterContent(
            onlyManualVisible,
            createSolutionAction,
            editPromptAction,
            setupManuallyAction
        )
    }.apply {
        // Adds 20 px of empty space above and below, with no side padding.
        border = JBUI.Borders.empty(20, 0)
    }

    // Each state change ends the previous state's lifetime, so a model subscription made for an
    // earlier Loaded state stops when the state moves on.
    val stateLifetimes = SequentialLifetimes(dialogContext.lifetime)
    // State is collected only while the panel is on screen.
    dialogPanel.showingScope("NewSolutionDialogHeader") {
        dialogContext.state.collect {
            val stateLifetime = stateLifetimes.next()
            // For Loaded, the full row appears only once the controller's model is non-null. Until
            // then the previous row stays visible.
            when (it) {
                is Initial, is Loading, is Error -> {
                    onlyManualVisible.set(true)
                    footerVisible.set(true)
                }
                is ExpandingTemplate -> footerVisible.set(false)
                is Loaded -> it.controller.model.viewNotNull(stateLifetime) { lt, model ->
                    onlyManualVisible.set(false)
                }
            }
        }
    }

    // Returns the same panel, with its visibility bound to footerVisible.
    return dialogPanel.bindVisible(footerVisible)
}

private fun Panel.buildFooterContent(
    onlyManualVisible: GraphProperty<Boolean>,
    createSolutionAction: (ActionEvent) -> Unit,
    editPromptAction: (ActionEvent) -> Unit,
    setupManuallyAction: (ActionEvent) -> Unit,
) {
    // Full row, shown only when onlyManualVisible is false: the create button, the edit link
    // taking the spare width, and the manual link pushed right.
    row {
        button(
            "Create Solution",
            createSolutionAction
        ).defaultStyle().gap(RightGap.SMALL)
        link(
            "Edit Prompt",
            editPromptAction
        ).resizableColumn()
        setupManuallyLink(setupManuallyAction).align(AlignX.RIGHT)
    }.visibleIf(onlyManualVisible.transform { !it })
    // Fallback row with only the centered manual-setup link, shown exactly when the full row is
    // hidden.
    row {
        setupManuallyLink(setupManuallyAction).resizableColumn().align(AlignX.CENTER)
    }.visibleIf(onlyManualVisible)
}

/**
 * Shared by both rows, so the two manual-setup links have the same text and action.
 */
private fun Row.setupManuallyLink(setupManuallyAction: (ActionEvent) -> Unit): Cell<ActionLink> =
    link("Set Up Manually", setupManuallyAction)
