// Stand-in for the spell checker's inspection; this host knows no language-specific suppressions, so it offers none.
package com.intellij.spellchecker.inspections

import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement

open class SpellCheckingInspection {
  open fun getBatchSuppressActions(element: PsiElement?): Array<SuppressQuickFix> = emptyArray()
}
