/*
 * Builds the dialog header, which shows either a centred branding block (app icon and two titles)
 * or a solution row with the solution name and two action buttons. Three graph properties drive
 * which row is visible and what the name label says. createHeader seeds them from the current
 * dialog state, then collects the state flow through the collector, which updates them on each
 * state. Every new state opens a fresh lifetime from SequentialLifetimes, ending the previous one,
 * so a model subscription made for an earlier Loaded state stops touching the header.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.AppUIUtil
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.ScaleContext
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.showingScope
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState

import javax.swing.Icon
import javax.swing.JComponent

import kotlinx.coroutines.flow.FlowCollector

private const val APP_ICON_SIZE = 48

fun createHeader(
    dialogContext: NewSolutionDialogContext,
    generateNewAction: (AnActionEvent) -> Unit,
    refreshAction: (AnActionEvent) -> Unit
): JComponent {

    val graph = dialogContext.graph
    // Both flags are seeded from the current state so the first layout is right before collection
    // starts; an ExpandingTemplate state starts with the logo shown until the collector hides it.
    val showLogoProperty = graph.property(dialogContext.state.value !is NewSolutionDialogState.Loaded)
    val showSolutionProperty = graph.property(dialogContext.state.value is NewSolutionDialogState.Loaded)
    // Placeholder label text, kept until a Loaded model reports a non-null solution name.
    val solutionNameProperty = graph.property("Solution")

    val headerComponent = panel {
        addAppIconCell(showLogoProperty)
        addSolutionInfoCell(showSolutionProperty, solutionNameProperty, generateNewAction, refreshAction)
    }

    // Child lifetimes of the dialog lifetime; each next() call terminates the previous one.
    val stateLifetimes = SequentialLifetimes(dialogContext.lifetime)
    // Collection is tied to the header component being shown.
    headerComponent.showingScope("NewSolutionDialogHeader") {
        dialogContext.state.collect(createHeaderStateUpdateCollector(stateLifetimes, showLogoProperty, showSolutionProperty, solutionNameProperty))
    }
    return headerComponent
}

/**
 * Switches between the logo and the solution info depending on the dialog state
 */
private fun createHeaderStateUpdateCollector(
    stateLifetimes: SequentialLifetimes,
    showLogoProperty: GraphProperty<Boolean>,
    showSolutionProperty: GraphProperty<Boolean>,
    solutionNameProperty: GraphProperty<String>
): FlowCollector<NewSolutionDialogState> = FlowCollector { value ->
    val stateLifetime = stateLifetimes.next()
    // A Loaded value subscribes to its model under the lifetime just opened; any other state
    // leaves nothing subscribed, because next() has already ended the earlier subscription.
    when (value) {
        is NewSolutionDialogState.Initial,
        is NewSolutionDialogState.Loading,
        is NewSolutionDialogState.Error -> {
            showLogoProperty.set(true)
            showSolutionProperty.set(false)
        }

        is NewSolutionDialogState.ExpandingTemplate -> {
            // While a template expands, both rows are hidden and the header is empty.
            showLogoProperty.set(false)
            showSolutionProperty.set(false)
        }

        is NewSolutionDialogState.Loaded -> {
            // Null model values are skipped. Each model update switches the header to the solution
            // row, until the next state arrives.
            value.controller.model.adviseNotNull(stateLifetime) {
                val solutionName = it.solutionName
                // A null name keeps the previous text, such as "Solution" or the last reported
                // name, yet the solution row is still shown.
                if (solutionName != null) {
                    solutionNameProperty.set(solutionName)
                }
                showLogoProperty.set(false)
                showSolutionProperty.set(true)
            }
        }
    }
}

/**
 * Creates the panel with the rider app icon and title
 */
private fun createAppIconPanel(): JComponent {
    val scaleContext = ScaleContext.create()
    // The icon is loaded at 48 px for the current scale; addBrandingRows accepts a null icon and
    // leaves that row empty.
    val appIcon = AppUIUtil.loadApplicationIcon(scaleContext, APP_ICON_SIZE)

    return panel {
        addBrandingRows(appIcon)
    }.apply {
        // Adds 20 px of empty space above and below the branding block and none at the sides.
        border = JBUI.Borders.empty(20, 0)
    }
}

private fun createSolutionInfo(
    solutionNameProperty: GraphProperty<String>,
    generateNewAction: (AnActionEvent) -> Unit,
    refreshAction: (AnActionEvent) -> Unit
): JComponent {
    // The actions are created once per header, and their handlers are the callbacks passed to
    // createHeader.
    val generateNewAnAction = GenerateNewAction(generateNewAction = generateNewAction, icon = AllIcons.Actions.AddMulticaret)
    val refreshAnAction = RefreshAction(refreshAction = refreshAction, icon = AllIcons.Actions.Restart)

    return panel {
        addSolutionInfoRow(
            solutionNameProperty = solutionNameProperty,
            generateNewAnAction = generateNewAnAction,
            refreshAnAction = refreshAnAction
        )
    }
}

private fun Panel.addAppIconCell(showLogoProperty: GraphProperty<Boolean>) {
    row {
        // Row visibility follows showLogoProperty, so the branding block appears whenever the
        // collector sets it to true.
        cell(createAppIconPanel())
            .align(AlignX.CENTER)
    }.visibleIf(showLogoProperty)
}

private fun Panel.addSolutionInfoCell(
    showSolutionProperty: GraphProperty<Boolean>,
    solutionNameProperty: GraphProperty<String>,
    generateNewAction: (AnActionEvent) -> Unit,
    refreshAction: (AnActionEvent) -> Unit
) {
    row {
        // FILL lets the row span the full width, so the name label can push the buttons to the
        // right edge.
        cell(createSolutionInfo(solutionNameProperty, generateNewAction, refreshAction))
            .align(AlignX.FILL)
    }.visibleIf(showSolutionProperty)
}

private fun Panel.addBrandingRows(appIcon: Icon?) {
    row {
        appIcon?.let { icon(it).align(AlignX.CENTER) }
    }
    row {
        label("Rider Next")
            .align(AlignX.CENTER)
            .applyToComponent { font = JBFont.regular().biggerOn(17f).asBold() }
    }
    row {
        label("New product with AI Power")
            .align(AlignX.CENTER)
            .applyToComponent { font = JBFont.regular().biggerOn(7f).asBold() }
    }
}

private fun Panel.addSolutionInfoRow(
    solutionNameProperty: GraphProperty<String>,
    generateNewAnAction: GenerateNewAction,
    refreshAnAction: RefreshAction
) {
    row {
        // Starts empty; bindText replaces the text with the property value and follows its later
        // changes.
        label("")
            .bindText(solutionNameProperty)
            .bold()
            .resizableColumn()

        actionButton(generateNewAnAction).gap(RightGap.SMALL)
        actionButton(refreshAnAction)
    }
}
