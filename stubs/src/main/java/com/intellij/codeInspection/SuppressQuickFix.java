// Stand-in for the platform's ways to silence an inspection at an element.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface SuppressQuickFix extends LocalQuickFix {
  boolean isAvailable(Project project, PsiElement context);
}
