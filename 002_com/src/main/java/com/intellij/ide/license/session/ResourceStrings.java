package com.intellij.ide.license.session;

/**
 * The flow-guard table of the string hiding; it is not part of this tree, so there is none.
 */
public final class ResourceStrings {
  private ResourceStrings() {
  }

  public static String[] getFlags() {
    return null;
  }
}
