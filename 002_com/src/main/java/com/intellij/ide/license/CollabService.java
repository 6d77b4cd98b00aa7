package com.intellij.ide.license;

import com.intellij.account.model.Element2;
import com.intellij.ide.dialogs.MessageFactory;
import java.util.List;

/**
 * A handler of the licence-source tree: ReflectiveRemoteProxy forwards each call to the handler registered for a node.
 */
public interface CollabService {

  RemoteResult resolveHandler(Node2 node, boolean searchComponents, boolean option, long key);

  boolean isAllowed(Node2 node, long key, boolean searchComponents, boolean option);

  void notifyChange(Node2 node, boolean searchComponents, boolean option, long key);

  void release(long key, Node2 node);

  void handleEvent(int keyHigh, short keyMiddle, char keyLow, Node2 node, LoadException exception);

  List findAll(Node2 node, Element2 element, long key);

  String getLabel(long key, Node2 node, boolean option);

  String getTitle(Node2 node, long key, boolean searchComponents);

  MessageFactory getDelegate(long key);

  String getName(Node2 node, long key);

  String getDescription(Node2 node, int keyHigh, short keyMiddle, char keyLow);

  String getPath(Node2 node, long key);

  String getMessage(Node2 node, int keyHigh, String text, short keyMiddle, char keyLow);

  String lookupKey(String text, long key);
}
