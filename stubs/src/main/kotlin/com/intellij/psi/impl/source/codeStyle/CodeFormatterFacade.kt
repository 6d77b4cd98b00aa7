// Stand-in for the platform's formatter entry point. This host has no formatting engine, so text is left as it is.
package com.intellij.psi.impl.source.codeStyle

import com.intellij.formatting.FormatTextRanges
import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

class CodeFormatterFacade(val settings: CodeStyleSettings, val language: Language?) {
  /** Reformats the ranges of the file; no formatter model is registered here, so nothing changes. */
  fun processText(file: PsiFile, ranges: FormatTextRanges, doPostponedFormatting: Boolean) {}
}
