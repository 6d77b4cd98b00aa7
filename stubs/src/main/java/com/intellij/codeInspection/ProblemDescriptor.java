// Stand-in for the platform's problems found by an inspection, at an element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptor {
  private final PsiElement psiElement;
  private final String descriptionTemplate;

  public ProblemDescriptor(PsiElement psiElement, String descriptionTemplate) {
    this.psiElement = psiElement;
    this.descriptionTemplate = descriptionTemplate;
  }

  public PsiElement getPsiElement() { return psiElement; }
}
