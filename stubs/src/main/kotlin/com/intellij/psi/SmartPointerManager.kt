// Stand-in for the platform's pointers to PSI elements that survive edits: here the pointer keeps the element and reads its range when asked.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface SmartPsiElementPointer<E : PsiElement> {
  /** The element, or null once it is no longer valid. */
  val element: E?
  /** The element's range in its file now, or null once it is gone. */
  val range: TextRange?
  val containingFile: PsiFile?
}

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class SmartPointerManager(val project: Project) {
  fun <E : PsiElement> createSmartPsiElementPointer(element: E, containingFile: PsiFile?): SmartPsiElementPointer<E> =
    object : SmartPsiElementPointer<E> {
      override val element: E? get() = element.takeIf { it.isValid }
      override val range: TextRange? get() = this.element?.textRange
      override val containingFile: PsiFile? = containingFile
    }

  fun <E : PsiElement> createSmartPsiElementPointer(element: E): SmartPsiElementPointer<E> =
    createSmartPsiElementPointer(element, element.containingFile)

  companion object {
    @JvmStatic fun getInstance(project: Project): SmartPointerManager = project.getService(SmartPointerManager::class.java)
  }
}
