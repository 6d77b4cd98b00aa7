// Stand-in for the platform's documents of PSI files: the document of the file's virtual file.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class PsiDocumentManager(val project: Project) {
  fun getDocument(file: PsiFile): Document? = file.virtualFile?.let { FileDocumentManager.getInstance().getDocument(it) }
  /** The PSI of the file the document was read from; null for a document of no file. */
  fun getPsiFile(document: Document): PsiFile? =
    FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
