// Stand-in for the platform's element types of whole files.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends IElementType {
  public IFileElementType(String debugName, Language language) { super(debugName, language); }
  public IFileElementType(Language language) { super("FILE", language); }
}
