// Stand-in for the spell checker's "save to dictionary" fix and the factory that makes the fixes of a typo.
package com.intellij.spellchecker.quickfixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.spellchecker.DictionaryLayer
import com.intellij.spellchecker.DictionaryLayersProvider

open class SaveTo(private val word: String, private val layer: DictionaryLayer?) : LocalQuickFix {
  override fun getFamilyName(): String = "Save '$word' to dictionary"
  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element = descriptor.psiElement ?: return
    applyFix(project, element.containingFile, element.textRange, word, layer)
  }

  companion object {
    /** Adds [word] to [layer]; with no layer, to the first layer the providers list (here there is no chooser). */
    @JvmStatic fun applyFix(project: Project, file: PsiFile?, range: TextRange, word: String, layer: DictionaryLayer?) {
      val target = layer ?: DictionaryLayersProvider.getAllLayers(project).firstOrNull() ?: return
      target.dictionary.addToDictionary(word)
    }
  }
}

open class SpellCheckerQuickFixFactory {
  open fun createSaveToFix(element: PsiElement, rangeInElement: TextRange, word: String, layer: DictionaryLayer?): LocalQuickFix =
    SaveTo(word, layer)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<SpellCheckerQuickFixFactory>("com.intellij.spellchecker.quickFixFactory")
  }
}
