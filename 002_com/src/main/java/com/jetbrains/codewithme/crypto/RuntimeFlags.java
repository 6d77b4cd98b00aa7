package com.jetbrains.codewithme.crypto;

/**
 * Thrown where a cipher cannot be set up. Its static flags belong to the code's flow guards and are all off.
 */
public class RuntimeFlags extends RuntimeException {

  public RuntimeFlags(String message) {
    super(message);
  }

  public static boolean isDebug() {
    return false;
  }

  public static boolean isDisabled() {
    return false;
  }

  public static boolean isEnabled() {
    return false;
  }
}
