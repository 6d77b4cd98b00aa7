package com.intellij.ide.license;

/**
 * The string tables of the string hiding; they are not part of this tree, so there are none.
 */
public class ResourceStrings {

  public static String[] getTable() {
    return null;
  }

  public static String[] guardTokens() {
    return null;
  }
}
