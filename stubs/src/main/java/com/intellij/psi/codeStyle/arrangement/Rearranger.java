// Stand-in for the platform's rearrangers by language.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.lang.LanguageExtension;

public interface Rearranger<E> {
  LanguageExtension<Rearranger<?>> EXTENSION = new LanguageExtension<>("com.intellij.lang.rearranger");
}
