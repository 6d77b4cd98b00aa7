/*
 * Builds the dialog's main area: a resizable placeholder row whose content is swapped as the
 * dialog state changes, above a row holding the prompt field. While the panel is showing, each
 * state from dialogContext.state is collected and gets a fresh lifetime from stateLifetimes.
 * Initial and Error show the example buttons, which write into the shared prompt field. Loading
 * shows a spinner, Loaded renders the templates list for each model, and ExpandingTemplate hides
 * the prompt row and shows progress.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.openapi.wm.impl.IdeBackgroundUtil
import com.intellij.ui.ClientProperty
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.showingScope
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionCreationController
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateModel

import javax.swing.JComponent

internal fun createMainContent(
  dialogContext: NewSolutionDialogContext,
  onSubmit: (String) -> Unit,
): JComponent {
  // Drives the prompt row's visibility; the only assignment in this function sets it to false in
  // the ExpandingTemplate branch, so the row then stays hidden.
  val promptVisible = dialogContext.graph.property(true)

  // It is assigned by placeContent while the panel is built. The collector below only runs after
  // `panel { }` returns, so the placeholder exists by the time any state is handled.
  lateinit var contentPlaceholder: Placeholder
  // A single field is shared by the prompt row and every example button, so text typed or filled
  // in survives content swaps.
  val promptTextField = PromptWithEditorTextField(
    placeholder = "Describe your solution goals",
    dialogContext,
    onSubmit,
    {},
  )

  fun placeContent(row: Row) {
    contentPlaceholder = row.placeholder().apply {
      component = initialContent(promptTextField)
    }.align(AlignX.CENTER)
  }

  fun addPromptTextField(row: Row) {
    row.cell(promptTextField)
      .resizableColumn().align(AlignX.FILL)
  }

  fun buildPanel(panel: Panel) {
    panel.row {
      placeContent(this)
    }.resizableRow()
    panel.row {
      addPromptTextField(this)
    }.visibleIf(promptVisible)
  }

  // Non-opaque, together with the NO_BACKGROUND flag set on the panel and its current children,
  // lets the area behind the dialog show through.
  val panel = panel { buildPanel(this) }
  panel.isOpaque = false
  ClientProperty.putRecursive(panel, IdeBackgroundUtil.NO_BACKGROUND, true)

  // Each next() ends the lifetime it handed out before, within the dialog lifetime. A Loaded model
  // subscription therefore stops as soon as any later state arrives.
  val stateLifetimes = SequentialLifetimes(dialogContext.lifetime)
  // Collection runs only while the panel is on screen and stops when it is hidden.
  showingScope(panel, name = "NewSolutionDialogMainContent") {
    dialogContext.state.collect { state ->
      val stateLifetime = stateLifetimes.next()
      when (state) {
        is NewSolutionDialogState.Initial -> {
          contentPlaceholder.component = initialContent(promptTextField)
          promptTextField.updatePlaceholder("Describe your solution goals")
          // With no predefined prompt, any text already in the field is kept.
          if (state.predefinedPrompt != null) {
            promptTextField.editorTextField.text = state.predefinedPrompt
          }
        }

        is NewSolutionDialogState.Loading -> {
          contentPlaceholder.component = createLoadingContent()
        }

        is NewSolutionDialogState.Error -> {
          // Unlike Initial, this leaves the prompt text and its placeholder hint as they were.
          contentPlaceholder.component = initialContent(promptTextField)
        }

        is NewSolutionDialogState.Loaded -> {
          promptTextField.updatePlaceholder("Anything else?")
          // Re-renders the templates list for each non-null model; modelLifetime ends when that
          // model is replaced, the next state arrives or the dialog lifetime ends.
          state.controller.model.viewNotNull(stateLifetime) { modelLifetime: Lifetime, model: SolutionTemplateModel ->
            contentPlaceholder.component = templatesListContent(state.controller, modelLifetime, model)
          }
        }

        is NewSolutionDialogState.ExpandingTemplate -> {
          promptVisible.set(false)
          contentPlaceholder.component = expandingTemplateContent(state.controller)
        }
      }
    }
  }

  return panel
}

/**
 * Builds a new panel on every call, so each switch back to Initial or Error gets fresh example
 * buttons.
 */
private fun initialContent(
  promptTextField: PromptWithEditorTextField,
): JComponent = panel {
  row {
    cell(createExamplesContent(promptTextField))
  }
}.also { it.isOpaque = false }

private fun createLoadingContent(): JComponent {
  return panel {
    row {
      cell(AsyncProcessIcon("LoadingTemplates")).align(AlignX.CENTER)
    }
  }
}

/**
 * Shows a large spinner above a label that tracks controller.status.
 */
private fun expandingTemplateContent(controller: SolutionCreationController): JComponent {
  return panel {
    row {
      val expandingIcon = AsyncProcessIcon.createBig("ExpandingTemplates")
      cell(expandingIcon).align(AlignX.CENTER)
    }
    row {
      val statusLabel = label("")
      controller.status.view(Lifetime.Eternal) { _, text ->
        statusLabel.component.text = text
      }
      statusLabel.align(AlignX.CENTER)
    }
  }
}

/**
 * Lays out five example buttons over three rows. Each button replaces the prompt text with its own
 * caption when clicked.
 */
private fun createExamplesContent(promptTextField: PromptWithEditorTextField): JComponent = panel {
  row {
    cell(PromptExampleButton("Build an online store with catalog and payment", promptTextField))
      .resizableColumn().align(AlignX.CENTER)
    cell(PromptExampleButton("Build a calendar app for event reminders", promptTextField))
      .resizableColumn()
  }
  row {
    cell(PromptExampleButton("Create a CRM module for customer and lead tracking", promptTextField))
      .resizableColumn().align(AlignX.CENTER)
  }
  row {
    cell(PromptExampleButton("Build a cryptocurrency wallet for secure transactions", promptTextField))
      .gap(RightGap.SMALL).resizableColumn().align(AlignX.CENTER)
    cell(PromptExampleButton("Create a tax calculator", promptTextField))
      .resizableColumn()
  }
}.also { it.isOpaque = false }
