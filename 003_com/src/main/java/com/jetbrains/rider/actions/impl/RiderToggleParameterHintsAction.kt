/*
 * Toggles parameter name hints. For C# and VB editors the backend settings model stores the flag.
 * Everywhere else the work goes to the platform's ToggleInlineHintsAction. Both update and
 * actionPerformed make the same routing decision, so the text shown always matches what a click
 * will change.
 */
package com.jetbrains.rider.actions.impl

import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.hints.ToggleInlineHintsAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rd.ide.model.getSettingsModel
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.util.idea.getLanguage
import com.jetbrains.rider.ideaInterop.fileTypes.vb.VbLanguage
import com.jetbrains.rider.languages.fileTypes.csharp.CSharpLanguage
import com.jetbrains.rider.protocol.getProtocolHost

import org.jetbrains.annotations.Nls

class RiderToggleParameterHintsAction : AnAction() {
  companion object {
    /**
     * Capitalized once when the class loads and reused for every update.
     */
    @Nls
    private val disableText: String = CodeInsightBundle.message("inlay.hints.disable.action.text").capitalize()

    @Nls
    private val enableText: String = CodeInsightBundle.message("inlay.hints.enable.action.text").capitalize()
  }

  /**
   * With no editor in the context the language is null. This returns false, which sends the event
   * to the platform action.
   */
  private fun isCSharpOrVb(dataContext: DataContext): Boolean {
    val editor = dataContext.getData(CommonDataKeys.EDITOR)
    val language = editor?.getLanguage()
    return (language == CSharpLanguage)
           || (language == VbLanguage)
  }

  private val ideaAction = ToggleInlineHintsAction()

  /**
   * Uses the same update thread as the wrapped platform action, because update may hand the event
   * to it.
   */
  final override fun getActionUpdateThread(): ActionUpdateThread {
    return ideaAction.actionUpdateThread
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    // A missing project, the default project, or any other language falls back to the platform
    // action's own text and visibility.
    if (project == null || project.isDefault || !isCSharpOrVb(e.dataContext)) {
      ideaAction.update(e)
      return
    }

    // An unset flag counts as enabled. In that case the menu offers the disable text.
    val paramHintsEnabled = getSettingsModel(project.getProtocolHost().protocol).paramHintsEnabled.valueOrDefault(true)
    e.presentation.setText(if (paramHintsEnabled) disableText else enableText)
    e.presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    if (project == null || project.isDefault || !isCSharpOrVb(e.dataContext)) {
      ideaAction.actionPerformed(e)
      return
    }

    val settingsModel = getSettingsModel(project.getProtocolHost().protocol)
    // The current value is inverted, with unset treated as true. For example, an unset flag
    // becomes false, and the next update then shows the enable text.
    settingsModel.paramHintsEnabled.set(!settingsModel.paramHintsEnabled.valueOrDefault(true))
  }
}
