// Stand-in for the platform's syntax tree nodes.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();
  String getText();
  TextRange getTextRange();
  ASTNode getTreeParent();
  ASTNode[] getChildren(com.intellij.psi.tree.TokenSet filter);
  PsiElement getPsi();
}
