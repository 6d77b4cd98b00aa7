/*
 * Groups the spell checker's batch suppress fixes under one intention entry. The fixes are
 * converted once at construction. The first converted action supplies the text and family name and
 * runs when the entry itself is chosen, and the whole array is offered as its options. Because
 * element 0 is read, the array must not be empty; BackendSaveTo creates this wrapper only when at
 * least one suppress action is available.
 */
package com.jetbrains.rider.spellChecker.quickFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionWithOptions
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInspection.SuppressIntentionAction
import com.intellij.codeInspection.SuppressIntentionActionFromFix
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class SuppressWrapperIntentionAction(suppressActions: Array<SuppressQuickFix>) : IntentionActionWithOptions, PriorityAction {
    private val actualIntentionActions: Array<SuppressIntentionAction>

    init {
        actualIntentionActions = SuppressIntentionActionFromFix.convertBatchToSuppressIntentionActions(suppressActions)
    }

    /**
     * True, unlike the save actions, so the first suppress action runs inside a write action.
     */
    override fun startInWriteAction(): Boolean {
        return true
    }

    override fun getFamilyName(): @IntentionFamilyName String {
        return actualIntentionActions[0].familyName
    }

    override fun getText(): @IntentionName String {
        return actualIntentionActions[0].text
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        actualIntentionActions[0].invoke(project, editor, file)
    }

    override fun getOptions(): MutableList<IntentionAction> {
        return actualIntentionActions.toMutableList()
    }

    /**
     * BOTTOM places the suppress entry after the other choices in the save-to submenu.
     */
    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.BOTTOM
    }
}
