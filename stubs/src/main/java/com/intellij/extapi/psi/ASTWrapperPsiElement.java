// Stand-in for the platform's PSI element that wraps a syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ASTWrapperPsiElement extends UserDataHolderBase implements PsiElement {
  private final ASTNode node;

  public ASTWrapperPsiElement(ASTNode node) { this.node = node; }

  @Override public ASTNode getNode() { return node; }
  @Override public Language getLanguage() { return node.getElementType().getLanguage(); }
  @Override public TextRange getTextRange() { return node.getTextRange(); }
  @Override public PsiElement getParent() { ASTNode parent = node.getTreeParent(); return parent == null ? null : parent.getPsi(); }
  @Override public PsiFile getContainingFile() { PsiElement parent = getParent(); return parent == null ? null : parent.getContainingFile(); }
  @Override public Project getProject() { PsiFile file = getContainingFile(); return file == null ? null : file.getProject(); }
}
