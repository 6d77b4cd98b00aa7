package com.intellij.ide.license;

/**
 * The flow-guard table of the string hiding; it is not part of this tree, so there is none.
 */
public final class FlowState {
  private FlowState() {
  }

  public static String[] current() {
    return null;
  }
}
