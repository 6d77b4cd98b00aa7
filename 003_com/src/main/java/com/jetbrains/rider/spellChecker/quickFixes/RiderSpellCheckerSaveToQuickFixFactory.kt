/*
 * Supplies the spell checker's save-to fixes as BackendSaveTo, passing the word, its element, the
 * range within that element and the optional layer through unchanged.
 */
package com.jetbrains.rider.spellChecker.quickFixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.spellchecker.DictionaryLayer
import com.intellij.spellchecker.quickfixes.SpellCheckerQuickFixFactory

class RiderSpellCheckerSaveToQuickFixFactory : SpellCheckerQuickFixFactory() {
    override fun createSaveToFix(element: PsiElement, rangeInElement: TextRange, word: String, layer: DictionaryLayer?): LocalQuickFix {
        return BackendSaveTo(word, element, rangeInElement, layer)
    }
}
