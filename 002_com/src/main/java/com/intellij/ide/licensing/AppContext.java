package com.intellij.ide.licensing;

/**
 * The flow flags of the account code.
 */
public class AppContext {
  private static int[] flags;

  public static void setFlags(int[] value) {
    flags = value;
  }
}
