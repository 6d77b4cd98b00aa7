// Stand-in for the platform's PSI references: a range of an element that points at another element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();
  TextRange getRangeInElement();
  PsiElement resolve();
  default String getCanonicalText() {
    TextRange range = getRangeInElement();
    return range.substring(getElement().getText());
  }
  default boolean isReferenceTo(PsiElement element) { return element != null && element.equals(resolve()); }
  default boolean isSoft() { return false; }
}
