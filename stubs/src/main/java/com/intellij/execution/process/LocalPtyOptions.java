// Stand-in for the platform's local pseudo-terminal options.
package com.intellij.execution.process;

public final class LocalPtyOptions {
  private LocalPtyOptions() {}
  public static boolean shouldUseWinConPty() { return false; }
}
