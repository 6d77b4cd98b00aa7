package com.intellij.ide.b.D.b;

public class a {
  private static boolean state;

  public static boolean G() {
    return state;
  }

  public static void G(boolean value) {
    state = value;
  }

  public static boolean b() {
    return false;
  }
}
