// Stand-in for the platform's usages: an element and a range inside it.
package com.intellij.usageView

import com.intellij.psi.PsiElement

open class UsageInfo(val element: PsiElement?, val startOffset: Int, val endOffset: Int) {
  override fun toString(): String = "UsageInfo($element, $startOffset..$endOffset)"
}
