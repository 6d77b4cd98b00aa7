// Stand-in for the platform's PSI elements: a piece of a file's tree, with its text and place.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();
  Language getLanguage();
  PsiElement getParent();
  PsiFile getContainingFile();
  ASTNode getNode();
  TextRange getTextRange();
  default String getText() { return getNode() == null ? "" : getNode().getText(); }
  default int getTextLength() { return getText().length(); }
  default boolean isValid() { return true; }
  default PsiElement[] getChildren() { return EMPTY_ARRAY; }
  default void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }
}
