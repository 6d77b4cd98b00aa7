// Stand-in for the platform's keys of text attributes (the colour scheme's names for token colours).
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private static final Map<String, TextAttributesKey> keys = new ConcurrentHashMap<>();
  private final String externalName;
  private final TextAttributesKey fallback;

  private TextAttributesKey(String externalName, TextAttributesKey fallback) {
    this.externalName = externalName;
    this.fallback = fallback;
  }

  public String getExternalName() { return externalName; }
  public TextAttributesKey getFallbackAttributeKey() { return fallback; }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return keys.computeIfAbsent(externalName, n -> new TextAttributesKey(n, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallback) {
    return keys.computeIfAbsent(externalName, n -> new TextAttributesKey(n, fallback));
  }

  @Override
  public String toString() { return externalName; }
}
