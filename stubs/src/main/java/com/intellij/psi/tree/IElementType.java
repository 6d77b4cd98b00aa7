// Stand-in for the platform's element types: the kinds of tokens and tree nodes of a language.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IElementType {
  private final String debugName;
  private final Language language;

  public IElementType(String debugName, Language language) {
    this.debugName = debugName;
    this.language = language == null ? Language.ANY : language;
  }

  public Language getLanguage() { return language; }
  public String getDebugName() { return debugName; }

  @Override
  public String toString() { return debugName; }
}
