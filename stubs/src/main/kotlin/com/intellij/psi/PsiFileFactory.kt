// Stand-in for the platform's factory of PSI files made from text (not from files on disk).
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile

class PsiFileFactory(val project: Project) {
  /** A PSI file of [text] in [language], parsed by the language's registered parser definition, else plain text. */
  fun createFileFromText(name: String, language: Language, text: CharSequence, eventSystemEnabled: Boolean, markAsCopy: Boolean): PsiFile {
    val viewProvider = SingleRootFileViewProvider(project, LightVirtualFile(name, text), language)
    return PsiManager.parserDefinition(language)?.createFile(viewProvider) ?: PlainPsiFile(viewProvider)
  }

  companion object {
    @JvmStatic fun getInstance(project: Project?): PsiFileFactory =
      PsiFileFactory(project ?: com.intellij.openapi.project.ProjectManager.getDefaultProject())
  }
}
