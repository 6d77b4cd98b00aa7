package com.intellij.ide.license;

public class ComponentHolder {
  private final Node2 handle;
  private final Node2 node;
  private final boolean primary;
  private final boolean shortContents;

  public ComponentHolder(Node2 handle, Node2 node, boolean primary, int keyHigh, short keyMid, char keyLow, boolean shortContents) {
    this.handle = handle;
    this.node = node;
    this.primary = primary;
    this.shortContents = shortContents;
  }

  public Node2 getNode(long key) {
    return node;
  }
}
