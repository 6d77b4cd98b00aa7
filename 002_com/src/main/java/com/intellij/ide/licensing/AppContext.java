package com.intellij.ide.licensing;

public class AppContext {
  private static int[] flags;

  public static void setFlags(int[] value) {
    flags = value;
  }
}
