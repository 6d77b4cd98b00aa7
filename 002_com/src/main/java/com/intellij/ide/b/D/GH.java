package com.intellij.ide.b.D;

public class GH {
  private static boolean state;

  public static boolean G() {
    return state;
  }

  public static void G(boolean value) {
    state = value;
  }

  public static boolean r() {
    return false;
  }
}
