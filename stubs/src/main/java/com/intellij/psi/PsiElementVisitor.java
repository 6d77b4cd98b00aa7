// Stand-in for the platform's PSI visitors.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {}
  public void visitFile(PsiFile file) { visitElement(file); }
}
