// Stand-in for the platform's navigation items that lead to a PSI element.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

public interface PsiElementNavigationItem extends NavigationItem {
  PsiElement getTargetElement();
}
