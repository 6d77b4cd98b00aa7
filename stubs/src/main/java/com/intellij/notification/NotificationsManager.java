// Stand-in for the platform's notifications manager: the notifications shown that are of a class.
package com.intellij.notification;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class NotificationsManager {
  private static final NotificationsManager INSTANCE = new NotificationsManager();

  public static NotificationsManager getNotificationsManager() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public <T extends Notification> T[] getNotificationsOfType(Class<T> type, Object project) {
    List<T> result = new ArrayList<>();
    for (Notification n : Notifications.Bus.INSTANCE.getShown()) {
      if (type.isInstance(n) && !n.isExpired()) result.add(type.cast(n));
    }
    return result.toArray((T[])Array.newInstance(type, 0));
  }
}
