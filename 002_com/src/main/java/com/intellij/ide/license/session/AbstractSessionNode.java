package com.intellij.ide.license.session;

public abstract class AbstractSessionNode {
  protected final RemoteSession2 owner;
  protected final String title;

  protected AbstractSessionNode(RemoteSession2 owner, String title) {
    this.owner = owner;
    this.title = title;
  }
}
