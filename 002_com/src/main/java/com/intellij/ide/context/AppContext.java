package com.intellij.ide.context;

/**
 * The application context of the licence checks; none is set on this host.
 */
public class AppContext {
  private static volatile AppContext current;

  public static AppContext current() {
    return current;
  }
}
