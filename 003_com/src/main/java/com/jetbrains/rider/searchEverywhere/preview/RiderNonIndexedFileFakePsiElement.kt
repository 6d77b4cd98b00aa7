package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Stands for a file that is not indexed but served by the backend, so the preview shows the file
 * itself rather than a range in it.
 */
class RiderNonIndexedFileFakePsiElement(val file: PsiFile) : PsiElement by file {
    override fun toString(): String = "RiderNonIndexedFileFakePsiElement(${file.name})"
}
