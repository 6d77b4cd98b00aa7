package com.jetbrains.rider.spellChecker.quickFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rider.RiderBundle

/**
 * Option shown under BackendSaveTo that opens the spelling settings, where the dictionaries are
 * listed.
 */
class OpenDictionarySettingsIntentionAction : IntentionAction, PriorityAction {
    override fun getText(): String = RiderBundle.message("spellchecker.open.dictionary.settings")
    override fun getFamilyName(): String = text
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, RiderBundle.message("spellchecker.settings.page"))
    }
    override fun startInWriteAction(): Boolean = false
    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.LOW
}
