// Stand-in for the platform's operating-system family enum used by command lines.
package com.intellij.execution;

public enum Platform {
  WINDOWS('\\', ';'), UNIX('/', ':');
  public final char fileSeparator;
  public final char pathSeparator;
  Platform(char fileSeparator, char pathSeparator) { this.fileSeparator = fileSeparator; this.pathSeparator = pathSeparator; }
  public static Platform current() { return System.getProperty("os.name").startsWith("Windows") ? WINDOWS : UNIX; }
}
