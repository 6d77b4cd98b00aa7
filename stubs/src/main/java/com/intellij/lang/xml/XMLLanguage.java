// Stand-in for the platform's XML language.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public final class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() { super("XML", "application/xml", "text/xml"); }
}
