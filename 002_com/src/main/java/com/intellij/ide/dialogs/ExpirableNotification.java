package com.intellij.ide.dialogs;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

/** A licence notification that a later one of its kind expires. */
public class ExpirableNotification extends Notification {
  public ExpirableNotification(String title, String content, NotificationType type, long key) {
    super("License", title, content, type);
  }
}
