package com.intellij.ide.consent;

/** The cards of the consent panel; their names are hidden with the panel's strings. */
public enum CardKind {
  ;

  private static volatile String current;

  public static String current() {
    return current;
  }

  public static void setCurrent(String name) {
    current = name;
  }
}
