/*
 * Offers the quick fix that saves a misspelled word to a dictionary. It serves both as an
 * inspection quick fix and as an intention whose submenu lists more choices. The element holding
 * the word is tracked through a smart pointer. When the fix runs, the stored range, which is
 * relative to that element, is shifted by the element's current start offset before the platform
 * SaveTo fix is applied with the layer given at construction. getOptions builds the submenu from
 * the project's backend dictionary layers, the dictionary and inspection settings actions, and the
 * spell checker's suppress actions for the element.
 */
package com.jetbrains.rider.spellChecker.quickFixes

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionWithOptions
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spellchecker.DictionaryLayer
import com.intellij.spellchecker.DictionaryLayersProvider
import com.intellij.spellchecker.inspections.SpellCheckingInspection
import com.intellij.spellchecker.quickfixes.SaveTo
import com.intellij.util.IncorrectOperationException
import com.jetbrains.rider.RiderBundle
import com.jetbrains.rider.spellChecker.layers.BackendDictionaryLayer
import icons.SpellcheckerIcons
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class BackendSaveTo(
    private val typo: String,
    element: PsiElement,
    private val range: TextRange,
    private val layer: DictionaryLayer?
) : LocalQuickFix, IntentionActionWithOptions, Iconable, PriorityAction {

    /**
     * Follows the element across edits, so invoke and getOptions see its current position, or null
     * once the element is gone.
     */
    private val pointer: SmartPsiElementPointer<PsiElement>
    private val project: Project


    init {
        project = element.getProject()
        val manager = SmartPointerManager.getInstance(element.getProject())
        pointer = manager.createSmartPsiElementPointer(element, element.getContainingFile())
    }

    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.HIGH
    }

    override fun getFamilyName(): @IntentionFamilyName String {
        return name
    }

    override fun getCombiningPolicy(): IntentionActionWithOptions.CombiningPolicy {
        return IntentionActionWithOptions.CombiningPolicy.IntentionOptionsOnly
    }

    override fun getText(): @Nls(capitalization = Nls.Capitalization.Sentence) String {
        return name
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return true
    }

    @Throws(IncorrectOperationException::class)
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Nothing is saved without an editor and a file. If the pointer's range is null, the
        // element no longer exists and the fix also does nothing.
        if (editor == null || file == null) {
            return
        }

        // range is relative to the element, shift it by the element's current offset in the file
        val actualRange = pointer.range ?: return
        // For example, range 3..8 with the element now starting at offset 120 becomes 123..128 in
        // the file.
        val rangeInFile = range.shiftRight(actualRange.startOffset)
        com.intellij.spellchecker.quickfixes.SaveTo.applyFix(project, file, rangeInFile, typo, layer)
    }

    override fun getOptions(): MutableList<IntentionAction> {
        val layers = DictionaryLayersProvider.getAllLayers(project)
        // Only backend layers get a per-layer action, and each one shares this fix's word, pointer
        // and element-relative range.
        val list = layers.filterIsInstance(BackendDictionaryLayer::class.java)
            .map { SaveToExactLayerIntentionAction(typo, pointer, range, it) }
            .toMutableList<IntentionAction>()

        list.add(OpenDictionarySettingsIntentionAction())
        // The inspection settings action is added only when this inspection id resolves to a
        // registered key.
        val spellcheckerKey = HighlightDisplayKey.findById("SpellCheckingInspection")
        spellcheckerKey?.let { list.add(EditInspectionToolsSettingsAction(it)) }


        val inspection = SpellCheckingInspection()
        val psiElement = pointer.element
        if (psiElement != null) {
            // Suppress actions come from a fresh inspection instance and are kept only if
            // available for the element. The wrapper is added only when at least one remains,
            // because it reads its first action.
            val suppressActions = inspection.getBatchSuppressActions(psiElement).filter { it.isAvailable(project, psiElement) }.toTypedArray()
            if (suppressActions.isNotEmpty()) {
                list.add(SuppressWrapperIntentionAction(suppressActions))
            }
        }

        return list.toMutableList()
    }

    /**
     * This path always throws, so saving happens only through invoke.
     */
    override fun applyFix(project: Project, descriptor: ProblemDescriptor): Nothing {
        throw IncorrectOperationException("Should not be called")
    }

    override fun getIcon(flags: Int): Icon {
        return SpellcheckerIcons.Spellcheck
    }

    override fun getName(): @IntentionName String {
        return RiderBundle.message("spellchecker.save.0.to.dictionary", typo)
    }

    /**
     * False keeps invoke outside a write action, and the platform SaveTo fix is called from there.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }
}
