// Stand-in for the platform's PSI builders: the token stream a parser walks and marks into tree nodes.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  interface Marker {
    void done(IElementType type);
    void drop();
  }

  Marker mark();
  boolean eof();
  IElementType getTokenType();
  void advanceLexer();
  ASTNode getTreeBuilt();
}
