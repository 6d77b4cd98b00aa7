// Stand-in for the platform's languages: an id, a base language, and the registry of languages by id.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> registered = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {};

  private final String id;
  private final Language baseLanguage;
  private final String[] mimeTypes;

  protected Language(String id, String... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(Language baseLanguage, String id, String... mimeTypes) {
    this.id = id;
    this.baseLanguage = baseLanguage;
    this.mimeTypes = mimeTypes;
    registered.putIfAbsent(id, this);
  }

  public String getID() { return id; }
  public String getDisplayName() { return id; }
  public Language getBaseLanguage() { return baseLanguage; }
  public String[] getMimeTypes() { return mimeTypes; }
  public boolean isCaseSensitive() { return false; }

  @Override
  public String toString() { return "Language: " + id; }
}
