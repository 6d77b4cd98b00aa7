// Stand-in for the platform's XML import optimizer: it removes the namespace declarations whose prefix the file does not use.
package com.intellij.lang.xml

import com.intellij.lang.ImportOptimizer
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

class XmlImportOptimizer : ImportOptimizer {
  override fun supports(file: PsiFile): Boolean = file.language == XMLLanguage.INSTANCE

  override fun processFile(file: PsiFile): Runnable {
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return Runnable {}
    val text = document.text
    val unused = Regex("""\s+xmlns:([\w.-]+)\s*=\s*("[^"]*"|'[^']*')""").findAll(text)
      .filter { declaration -> !Regex("""[<\s/]${Regex.escape(declaration.groupValues[1])}:""").containsMatchIn(text.removeRange(declaration.range)) }
      .toList()
    if (unused.isEmpty()) return Runnable {}
    return Runnable { document.setText(unused.asReversed().fold(text) { t, declaration -> t.removeRange(declaration.range) }) }
  }
}
