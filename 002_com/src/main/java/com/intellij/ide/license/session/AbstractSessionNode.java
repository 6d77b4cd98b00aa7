package com.intellij.ide.license.session;

/**
 * Base of the nodes of the licence-source session tree: the session a node belongs to and its title.
 */
public abstract class AbstractSessionNode {
  protected final RemoteSession2 owner;
  protected final String title;

  protected AbstractSessionNode(RemoteSession2 owner, String title) {
    this.owner = owner;
    this.title = title;
  }
}
