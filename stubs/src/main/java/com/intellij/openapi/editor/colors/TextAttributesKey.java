// Stand-in for the platform's keys of text attributes (the colour scheme's names for token colours).
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private final String externalName;
  private final TextAttributesKey fallback;

  private TextAttributesKey(String externalName, TextAttributesKey fallback) {
    this.externalName = externalName;
    this.fallback = fallback;
  }

  public String getExternalName() { return externalName; }

  @Override
  public String toString() { return externalName; }
}
