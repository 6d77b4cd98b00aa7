// Stand-in for the platform's notification group settings: the display type of each registered group.
package com.intellij.notification;

import com.intellij.notification.impl.NotificationsConfigurationImpl;

public abstract class NotificationsConfiguration {
    public abstract void register(String groupId, NotificationDisplayType displayType);

    public static NotificationsConfiguration getNotificationsConfiguration() {
        return NotificationsConfigurationImpl.getInstanceImpl();
    }
}
