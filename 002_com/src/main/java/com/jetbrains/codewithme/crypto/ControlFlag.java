package com.jetbrains.codewithme.crypto;

/**
 * A flow guard of the string hiding; it is off.
 */
public final class ControlFlag {
  private ControlFlag() {
  }

  public static boolean isSet() {
    return false;
  }
}
