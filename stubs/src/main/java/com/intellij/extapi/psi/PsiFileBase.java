// Stand-in for the platform's base of PSI files: a file of one language whose text is its view provider's.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

public abstract class PsiFileBase extends UserDataHolderBase implements PsiFile {
  private final FileViewProvider viewProvider;
  private final Language language;
  private ASTNode node;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    this.viewProvider = viewProvider;
    this.language = language;
  }

  public void setNode(ASTNode node) { this.node = node; }

  @Override public FileViewProvider getViewProvider() { return viewProvider; }
  @Override public Project getProject() { return viewProvider.getProject(); }
  @Override public Language getLanguage() { return language; }
  @Override public PsiElement getParent() { return null; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public ASTNode getNode() { return node; }
  @Override public String getText() { return viewProvider.getContents().toString(); }
  @Override public TextRange getTextRange() { return new TextRange(0, viewProvider.getContents().length()); }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitFile(this); }
}
