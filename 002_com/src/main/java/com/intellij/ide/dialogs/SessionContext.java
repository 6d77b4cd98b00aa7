package com.intellij.ide.dialogs;

import com.intellij.ide.license.ComponentHolder;
import com.intellij.ide.license.Item;
import com.intellij.ide.license.Node2;
import java.util.Collection;

public interface SessionContext extends com.intellij.ide.consent.PresenterState {

  boolean isAvailable();

  Node2 getRootNode(long entityId);

  BrowserHelper getBrowserHelper(long key);

  Node2 getParentNode(int entityId, short handleVersion, char entityClass);

  Collection getChildren(long key);

  ComponentHolder getComponentHolder(int entityId, short handleVersion, char entityClass, Node2 handle);

  boolean canUpdate(Node2 handle, long key);

  Collection getItems(long stringId, Node2 handle);

  ComponentHolder updateItem(Node2 handle, long nodeId, Item handleNode);

  String getDisplayName(int entityId, short handleVersion, char entityClass, Node2 handle);

  void refreshItems(Node2 handle, long nodeId);

  void load(boolean enabled, int handleVersion, short entityClass, char keyChar);
}
