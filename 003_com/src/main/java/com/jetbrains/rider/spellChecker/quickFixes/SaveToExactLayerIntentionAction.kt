/*
 * Is one entry in the save-to submenu, and it saves the word to a single fixed backend dictionary
 * layer, labelled with that layer's name. It shares the smart pointer and element-relative range
 * of the BackendSaveTo that created it. Like that fix, it moves the range to the element's current
 * offset in the file before calling the platform SaveTo fix with its own layer.
 */
package com.jetbrains.rider.spellChecker.quickFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spellchecker.quickfixes.SaveTo
import com.jetbrains.rider.RiderBundle
import com.jetbrains.rider.spellChecker.layers.BackendDictionaryLayer
import icons.SpellcheckerIcons
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class SaveToExactLayerIntentionAction(
    private val typo: String,
    private val pointer: SmartPsiElementPointer<PsiElement>,
    private val range: TextRange,
    private val layer: BackendDictionaryLayer
) : IntentionAction, Iconable, PriorityAction {

    /**
     * False matches BackendSaveTo, so the platform SaveTo fix is called outside a write action
     * here as well.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getFamilyName(): @IntentionFamilyName String {
        return RiderBundle.message("spellchecker.save.to.dictionary")
    }

    override fun getText(): @Nls(capitalization = Nls.Capitalization.Sentence) String {
        return layer.name
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null)
            return

        // A null range means the element is gone, so nothing is saved. Otherwise, range 0..4 with
        // the element starting at 50 becomes 50..54.
        val range = pointer.range ?: return
        val actualRange = this.range.shiftRight(range.startOffset)

        SaveTo.applyFix(project, file, actualRange, typo, layer)
    }

    override fun getIcon(flags: Int): Icon {
        return SpellcheckerIcons.Spellcheck
    }

    /**
     * TOP ranks each layer choice above BackendSaveTo, which reports HIGH.
     */
    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.TOP
    }
}
