package com.intellij.ide.license;

import java.util.List;

/**
 * A handler entry: its primary holder, its component holders and the handler that serves their nodes.
 * Its static tables belong to the string hiding and are not part of this tree: they answer {@code null}.
 */
public class StringTable {
  private final ComponentHolder primaryHolder;
  private final List<ComponentHolder> componentHolders;
  private final CollabService handler;

  public StringTable(ComponentHolder primaryHolder, List<ComponentHolder> componentHolders, CollabService handler) {
    this.primaryHolder = primaryHolder;
    this.componentHolders = componentHolders;
    this.handler = handler;
  }

  public ComponentHolder getPrimaryHolder(long key) {
    return primaryHolder;
  }

  public List<ComponentHolder> getComponentHolders(int keyHigh, short keyMid, char keyLow) {
    return componentHolders;
  }

  public CollabService getHandler(long key) {
    return handler;
  }

  public static String[] entries() {
    return null;
  }

  public static String[] getFlags() {
    return null;
  }

  public static String[] loadStrings() {
    return null;
  }

  public static String[] table() {
    return null;
  }
}
